package com.we.sdk.core.api.ad.splash;

/**
 * Interface of Splash Orientation.
 */
public interface SplashOrientation {
    /**
     * UNSPECIFIED orientation for Splash
     */
    int UNSPECIFIED = 0;

    /**
     * PORTRAIT orientation for Splash
     */
    int PORTRAIT = 1;

    /**
     * LANDSCAPE orientation for Splash
     */
    int LANDSCAPE = 2;
}
