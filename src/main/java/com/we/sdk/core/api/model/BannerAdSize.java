/*
 * Describes the fixed banner formats an ad can use. Each one's density-independent width and
 * height is converted to device pixels through ScreenUtil.dip2px for a given Context. A separate
 * set of integer size codes lets a configured number be turned into a constant with getSize, or
 * into a readable label with getDesc. Both switch on the same codes, so a new format needs a
 * constant, a code and a case in all four methods.
 */
package com.we.sdk.core.api.model;

import android.content.Context;

import com.we.sdk.core.api.utils.ScreenUtil;

public enum BannerAdSize {
    /**
     * Banner ad size (320x50 density-independent pixels).
     */
    BANNER_320_50,

    /**
     * Medium rectangle ad size (300x250 density-independent pixels).
     */
    BANNER_300_250,

    /**
     * Large banner ad size (320x100 density-independent pixels).
     */
    BANNER_320_100,

    /**
     * Full-size banner ad size (468x60 density-independent pixels).
     */
    BANNER_468_60,

    /**
     * Leaderboard ad size (728x90 density-independent pixels).
     */
    BANNER_728_90,

    /**
     * Smart banner: its width is reported as -1 and its height is 50
     * density-independent pixels.
     */
    SMART_BANNER;

    /**
     * Size codes read by getSize and getDesc. They are not the enum ordinals and do not follow
     * ordinal order, so convert a code through getSize rather than indexing values().
     */
    public static final int Size_320_50 = 1;
    public static final int Size_300_250 = 2;
    public static final int Size_320_100 = 3;
    public static final int Size_468_60 = 34;
    public static final int Size_728_90 = 11;
    public static final int Size_Smart = 71;

    /**
     * 获取Banner的Width
     */
    public int getWidth(Context context) {
        // Each listed size converts its dp width to pixels, but SMART_BANNER returns the raw -1
        // with no scaling, so callers must check for -1 before using the result as a pixel width.
        switch (this) {
            case BANNER_320_50:
                return ScreenUtil.dip2px(context, 320.0F);
            case BANNER_300_250:
                return ScreenUtil.dip2px(context, 300.0F);
            case BANNER_320_100:
                return ScreenUtil.dip2px(context, 320.0F);
            case BANNER_468_60:
                return ScreenUtil.dip2px(context, 468.0F);
            case BANNER_728_90:
                return ScreenUtil.dip2px(context, 728.0F);
            case SMART_BANNER:
            default:
                return -1;
        }
    }

    /**
     * 获取Banner的height
     */
    public int getHeight(Context context) {
        // Every case, smart banner included, goes through dip2px, so the height is always in
        // pixels for the given Context, even though the smart banner's width is not.
        switch (this) {
            case BANNER_320_50:
                return ScreenUtil.dip2px(context, 50.0F);
            case BANNER_300_250:
                return ScreenUtil.dip2px(context, 250.0F);
            case BANNER_320_100:
                return ScreenUtil.dip2px(context, 100.0F);
            case BANNER_468_60:
                return ScreenUtil.dip2px(context, 60.0F);
            case BANNER_728_90:
                return ScreenUtil.dip2px(context, 90.0F);
            case SMART_BANNER:
            default:
                return ScreenUtil.dip2px(context, 50.0F);
        }
    }

    /**
     * 获得banner类型
     */
    public static BannerAdSize getSize(int size) {
        // Unlisted codes fall back to BANNER_320_50. For example, getSize(34) returns
        // BANNER_468_60, but getSize(99) returns BANNER_320_50 while getDesc(99) returns
        // "UNKNOWN", so the two methods disagree for unlisted codes.
        switch (size) {
            case BannerAdSize.Size_320_50:
                return BANNER_320_50;
            case BannerAdSize.Size_300_250:
                return BANNER_300_250;
            case BannerAdSize.Size_320_100:
                return BANNER_320_100;
            case BannerAdSize.Size_468_60:
                return BANNER_468_60;
            case BannerAdSize.Size_728_90:
                return BANNER_728_90;
            case BannerAdSize.Size_Smart:
                return SMART_BANNER;
            default:
                return BANNER_320_50;
        }
    }

    /**
     * 获得banner描述
     */
    public static String getDesc(int size) {
        switch (size) {
            case BannerAdSize.Size_320_50:
                return "BANNER_320_50";
            case BannerAdSize.Size_300_250:
                return "MEDIUM_RECTANGLE_300_250";
            case BannerAdSize.Size_320_100:
                return "LARGE_BANNER_320_100";
            case BannerAdSize.Size_468_60:
                return "FULL_BANNER_468_60";
            case BannerAdSize.Size_728_90:
                return "LEADERBOARD_728_90";
            case BannerAdSize.Size_Smart:
                return "SMART_BANNER";
            default:
                return "UNKNOWN";
        }
    }
}
