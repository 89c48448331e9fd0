/*
 * Returns a randomly chosen template from a fixed list built with the Builder. The Builder ignores
 * null entries. The count is read once at construction, so the policy returns null for an empty
 * list and otherwise returns the stored instance itself.
 */
package com.we.sdk.core.api.ad.nativead.layout;

import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.api.utils.LogUtil;

import java.util.ArrayList;
import java.util.Random;

/**
 * 随机读取模版
 */
public class RandomNativeAdLayoutPolicy implements INativeAdLayoutPolicy {

    private final String logTag = "SequenceNativeAdLayoutPolicy";

    private ArrayList<NativeAdLayout> layouts;
    private int count; /// 总数

    private RandomNativeAdLayoutPolicy(Builder builder) {
        this.layouts = builder.layouts;
        this.count = layouts.size();
    }

    @Override
    public NativeAdLayout getNativeAdLayout(ILineItem lineItem) {
        if (count == 0){
            return null;
        } else {
            // Each call picks uniformly from 0 to count-1, so with three layouts every index is
            // equally likely.
            int index = new Random().nextInt(count);
            LogUtil.d(logTag, "getNativeAdLayout index is " + index);
            return layouts.get(index);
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

        public RandomNativeAdLayoutPolicy build(){
            return new RandomNativeAdLayoutPolicy(this);
        }
    }
}
