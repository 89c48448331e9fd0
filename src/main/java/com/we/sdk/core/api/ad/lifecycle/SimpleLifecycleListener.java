/*
 * Empty implementation of LifecycleListener whose every callback does nothing, so a subclass can
 * override only the events it needs.
 */
package com.we.sdk.core.api.ad.lifecycle;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * Activity lifecycle callbacks - Simple Edition
 */
public class SimpleLifecycleListener implements LifecycleListener {

    /**
     * Overrides gain nothing from calling super here, since every method body in this class is
     * empty.
     */
    @Override
    public void onCreate(@NonNull Activity activity) {

    }

    @Override
    public void onStart(@NonNull Activity activity) {

    }

    @Override
    public void onResume(@NonNull Activity activity) {

    }

    @Override
    public void onPause(@NonNull Activity activity) {

    }

    @Override
    public void onStop(@NonNull Activity activity) {

    }

    @Override
    public void onDestroy(@NonNull Activity activity) {

    }

    @Override
    public void onBackPressed(@NonNull Activity activity) {

    }

    @Override
    public void onRestart(@NonNull Activity activity) {

    }

}
