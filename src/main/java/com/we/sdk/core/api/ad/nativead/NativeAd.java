/*
 * Public entry point for a native ad, delegating every call to one NativeAdLoader built in the
 * constructor. Callers set the unit id, listener, layouts or a layout policy and an interaction
 * area, call loadAd, then fetch the View through one of the getAdView overloads. isReady,
 * getReadyLineItem and destroy likewise read or end the loader's state, so all configuration and
 * results live in that loader, not here.
 */
package com.we.sdk.core.api.ad.nativead;

import android.content.Context;
import android.support.annotation.VisibleForTesting;
import android.view.View;

import com.we.sdk.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.we.sdk.core.api.ad.nativead.layout.NativeAdLayout;
import com.we.sdk.core.api.ad.nativeinteraction.InteractionArea;
import com.we.sdk.core.api.listener.AdListener;
import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.internal.adapter.NativeAdLoader;
import com.we.sdk.core.internal.adbase.NativeAdBase;
import com.we.sdk.core.internal.adconfig.AdUnit;

/**
 * 原生广告
 */
public class NativeAd {

    private NativeAdLoader controller;

    /**
     * 提供给开发者使用的的构造方法，用于广告的加载
     *
     * @param context 上下文
     */
    public NativeAd(Context context) {
        // Builds the loader from a Context; the other constructor builds it from an existing
        // NativeAdBase instead.
        controller = new NativeAdLoader(context);
    }

    /**
     * 构造方法，用于广告自身的加载
     *
     * @param adBase 基类
     */
    public NativeAd(NativeAdBase adBase) {
        controller = new NativeAdLoader(adBase);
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
        // A fixed layout goes to setNativeLayout while the policy overload goes to
        // setLayoutPolicy, so a policy can pick a layout per ILineItem through
        // INativeAdLayoutPolicy.getNativeAdLayout.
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
     * 设置信息流大图广告布局
     *
     * @param nativeAdLayout 信息流大图广告布局
     */
    public void setFeedLargeImageAdLayout(NativeAdLayout nativeAdLayout) {
        // Each feed style setter stores its own layout in the loader: large image, small image,
        // small vertical image, group image and video.
        controller.setLargeImageLayout(nativeAdLayout);
    }

    /**
     * 设置信息流小图广告布局
     *
     * @param nativeAdLayout 信息流小图广告布局
     */
    public void setFeedSmallImageAdLayout(NativeAdLayout nativeAdLayout) {
        controller.setSmallImageLayout(nativeAdLayout);
    }

    /**
     * 设置信息流垂直样式小图广告布局
     *
     * @param nativeAdLayout 信息流垂直样式小图广告布局
     */
    public void setFeedSmallVerticalImageAdLayout(NativeAdLayout nativeAdLayout) {
        controller.setSmallVerticalImageLayout(nativeAdLayout);
    }

    /**
     * 设置信息流组图广告布局
     *
     * @param nativeAdLayout 组图布局
     */
    public void setFeedGroupImageAdLayout(NativeAdLayout nativeAdLayout) {
        controller.setGroupImageLayout(nativeAdLayout);
    }

    /**
     * 设置信息流视频广告布局
     *
     * @param nativeAdLayout 视频布局
     */
    public void setFeedVideoAdLayout(NativeAdLayout nativeAdLayout) {
        controller.setVideoLayout(nativeAdLayout);
    }

    /**
     * 设置广告交互区域
     *
     * @param area 交互区域
     */
    public void setInteractionArea(InteractionArea area) {
        // Forwarded unchanged to the loader, which applies the InteractionArea.
        controller.setInteractionArea(area);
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
     * 获取广告view
     *
     * @return 广告view
     */
    public View getAdView() {
        // Unlike the overloads below, this takes no context or layout and returns whatever the
        // loader's getAdView produces.
        return controller.getAdView();
    }

    /**
     * 获取广告view
     *
     * @param activity 上下文
     * @return 广告view
     */
    public View getAdView(Context activity) {
        // Lets the caller supply the Context used by the loader's getAdView.
        return controller.getAdView(activity);
    }

    /**
     * 获取广告view
     *
     * @param adLayout 广告布局
     * @return 广告view
     */
    public View getAdView(NativeAdLayout adLayout) {
        // Passes an explicit NativeAdLayout to the loader's getAdView for this one call.
        return controller.getAdView(adLayout);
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
        // Forwards to the loader; nothing on this facade is cleared.
        controller.destroy();
    }
}
