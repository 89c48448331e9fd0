/*
 * Thin public facade over a MixFullAdLoader created in the constructor. Every method forwards
 * straight to it, so the ad unit, layouts, listener and loaded state all live in that loader and
 * are shared by all calls on one instance.
 */
package com.we.sdk.core.api.ad.mixfull;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.we.sdk.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.internal.adapter.MixFullAdLoader;
import com.we.sdk.core.internal.adconfig.AdUnit;

/**
 * 联盟混合全屏广告
 */
public class MixFullScreenAd {

    private MixFullAdLoader controller;

    public MixFullScreenAd(Context context) {
        // The context is handed only to the loader; the facade stores nothing else.
        controller = new MixFullAdLoader(context);
    }

    /**
     * 设置广告单元ID
     *
     * @param id id
     */
    public void setAdUnitId(String id) {
        controller.setAdUnitId(id);
    }

    /**
     * 设置AdUnit配置
     *
     * @param adUnit AdUnit配置
     */
    @VisibleForTesting
    public void setAdUnit(AdUnit adUnit) {
        controller.setAdUnit(adUnit);
    }

    /**
     * 设置HE
     */
    public void setHE() {
        controller.useSingleLoader();
    }

    /**
     * 设置Native广告的布局
     *
     * @param nativeAdLayout 广告布局
     */
    public void setNativeAdLayout(NativeAdLayout nativeAdLayout) {
        // The two setNativeAdLayout overloads reach different loader setters: a fixed layout goes
        // to setNativeLayout, a policy goes to setLayoutPolicy.
        controller.setNativeLayout(nativeAdLayout);
    }

    /**
     * 设置原生广告布局策略
     *
     * @param layoutPolicy 广告布局策略
     */
    public void setNativeAdLayout(INativeAdLayoutPolicy layoutPolicy) {
        controller.setLayoutPolicy(layoutPolicy);
    }

    /**
     * 广告事件监听
     *
     * @param listener 监听
     */
    public void setAdListener(AdListener listener) {
        controller.setAdListener(listener);
    }

    /**
     * 设置缓存适配器
     *
     * @param reuseAdapter 是否缓存适配器
     */
    public void setReuseAdapter(boolean reuseAdapter) {
        controller.setReuseAdapter(reuseAdapter);
    }

    /**
     * 广告加载
     */
    public void loadAd() {
        controller.load();
    }

    /**
     * 判断是否已经加载
     *
     * @return true 已加载广告，false 未加载广告
     */
    public boolean isReady() {
        return controller.isReady();
    }

    /**
     * 广告展示
     */
    public void show() {
        // Defaults canClose to false; the flag is passed through unchanged to the loader's show.
        show(false);
    }

    /**
     * 广告展示
     */
    public void show(boolean canClose) {
        controller.show(canClose);
    }

    @Deprecated
    public Object getRa() {
        // Returns the loader's getAd result typed as Object, leaving the caller to cast
        // it.
        return controller.getAd();
    }

    /**
     * 返回已经加载广告的Line item对象
     *
     * @return Line item对象
     */
    public ILineItem getReadyLineItem() {
        return controller.getLineItem();
    }

    /**
     * 广告销毁
     */
    public void destroy() {
        // Forwards to the loader; this facade keeps its reference, so later calls still reach the
        // same loader.
        controller.destroy();
    }
}
