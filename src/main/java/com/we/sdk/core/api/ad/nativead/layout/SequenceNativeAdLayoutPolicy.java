/*
 * Hands out the templates from its Builder in round-robin order, ignoring null entries. It returns
 * null when the list is empty, and otherwise returns the stored instance itself rather than a
 * copy.
 */
package com.we.sdk.core.api.ad.nativead.layout;

import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.LogUtil;

import java.util.ArrayList;

/**
 * 顺序读取模版
 */
public class SequenceNativeAdLayoutPolicy implements INativeAdLayoutPolicy {

    private final String logTag = "RandomNativeAdLayoutPolicy";

    private ArrayList<NativeAdLayout> layouts;
    private int count; /// 总数
    private int index; /// 当前索引

    private SequenceNativeAdLayoutPolicy(Builder builder) {
        this.layouts = builder.layouts;
        this.count = layouts.size();
    }

    @Override
    public NativeAdLayout getNativeAdLayout(ILineItem lineItem) {
        if (count == 0){
            return null;
        } else {
            // The call counter wraps through the list; with three layouts, successive calls return
            // indexes 0, 1, 2, 0, 1 and so on.
            int _index = index % count;
            LogUtil.d(logTag, "getNativeAdLayout index is " + _index);
            index++;
            return layouts.get(_index);
        }
    }

    public static class Builder {
        private ArrayList<NativeAdLayout> layouts = new ArrayList<>();

        public Builder add(NativeAdLayout nativeAdLayout) {
            if(nativeAdLayout != null){
                layouts.add(nativeAdLayout);
            }
            return this;
        }

        public SequenceNativeAdLayoutPolicy build(){
            return new SequenceNativeAdLayoutPolicy(this);
        }
    }
}
