/*
 * Package-private facade for loading several native ads at once, forwarding each call to the
 * NativeAdController in its field. The count from setAdCount is passed to the controller, and
 * after loadAd the loaded ads come back from getAds as a list of NativeAdData, each wrapping one
 * CustomNative view.
 */
package com.we.sdk.core.api.ad.nativead;

import android.content.Context;

import com.we.sdk.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.internal.adapter.NativeAdController;

import java.util.List;

/**
 * 原生广告
 */
class NativeAds {


    private NativeAdController controller;

    /**
     * 构造方法，用于广告的加载
     *
     * @param context 上下文
     */
    public NativeAds(Context context) {
        controller = new NativeAdController(context);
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
     * 广告加载个数
     * @param count 广告数量
     */
    public void setAdCount(int count){
        // Passed straight to the controller; no range check happens here, so zero or negative
        // counts reach it unchanged.
        controller.setAdCount(count);
    }


    /**
     * 设置CL
     */
    public void setCL(int cl) {
        controller.setPoolSize(cl);
    }


    /**
     * 设置Native广告的布局
     *
     * @param nativeAdLayout 广告布局
     */
    public void setNativeAdLayout(NativeAdLayout nativeAdLayout) {
        controller.setLayout(nativeAdLayout);
    }

    /**
     * 设置Native广告的布局策略
     *
     * @param layoutPolicy 广告布局策略
     */
    public void setNativeAdLayout(INativeAdLayoutPolicy layoutPolicy) {
        // The policy overload goes to setLayoutPolicy rather than setNativeLayout, letting the
        // layout depend on the ILineItem.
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
     * 获取广告包装对象
     *
     * @return 获取广告包装对象集合
     */
    public List<NativeAdData> getAds() {
        // The list comes from the controller's getAds, so its contents and whether it may
        // be empty are decided there.
        return controller.getAds();
    }

    /**
     * 返回已经加载广告的Line item对象
     *
     * @return Line item对象
     */
    public ILineItem getLineItem() {
        return controller.getLineItem();
    }

    /**
     * 广告销毁
     */
    public void destroy() {
        controller.destroy();
    }
}
