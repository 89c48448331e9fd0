/*
 * Lists the ad formats a unit can declare, each with a numeric id used in config JSON and a
 * lowercase key returned by AdUnit.getAdTypeName.
 */
package com.we.sdk.core.internal.adconfig;

public enum AdType {

    Unknown(0, "unknown"),
    Banner(1, "banner"),
    Interstitial(2, "interstitial"),
    Native(3, "native"),
    RewardedVideo(4, "rewardedvideo"),
    MixView(5, "mixview"),
    MixFullScreen(6, "mixfullscreen"),
    Splash(7, "splash"),
    FeedList(8,"feedlist");

    private final int id;
    private final String key;

    AdType(int id, String key) {
        this.id = id;
        this.key = key;
    }

    /**
     * Maps ids 1 to 8 to their types; 0, negatives and any other value become Unknown, so an
     * absent "ad_type" (read by optInt as 0) is Unknown.
     */
    public static AdType fromId(int id) {
        switch (id) {
            case 1:
                return Banner;
            case 2:
                return Interstitial;
            case 3:
                return Native;
            case 4:
                return RewardedVideo;
            case 5:
                return MixView;
            case 6:
                return MixFullScreen;
            case 7:
                return Splash;
            case 8:
                return FeedList;
        }
        return Unknown;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

}
