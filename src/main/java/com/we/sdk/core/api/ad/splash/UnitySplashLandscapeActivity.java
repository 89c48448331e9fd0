package com.we.sdk.core.api.ad.splash;

/**
 * Unity landscape spalsh screen class
 */
public class UnitySplashLandscapeActivity extends UnitySplashActivity {
}
