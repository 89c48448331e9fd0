package com.we.sdk.core.api.ad.nativead.layout;

import com.we.sdk.core.api.model.ILineItem;

/**
 * 原生广告布局策略
 */
public interface INativeAdLayoutPolicy {

    /**
     * 根据lineItem获取广告布局
     *
     * @param lineItem 需要展示的lineItem
     * @return 广告布局
     */
    NativeAdLayout getNativeAdLayout(ILineItem lineItem);
}
