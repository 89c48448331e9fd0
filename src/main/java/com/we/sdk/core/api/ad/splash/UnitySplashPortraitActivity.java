package com.we.sdk.core.api.ad.splash;

/**
 * Unity portrait spalsh screen class
 */
public class UnitySplashPortraitActivity extends UnitySplashActivity {
}
