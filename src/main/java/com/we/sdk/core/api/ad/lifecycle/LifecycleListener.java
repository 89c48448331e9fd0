/*
 * Callback contract for forwarding an Activity's lifecycle events, including back presses, to a
 * listener; every callback receives the Activity involved, declared non-null.
 */
package com.we.sdk.core.api.ad.lifecycle;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * Activity lifecycle callbacks
 */
public interface LifecycleListener {
    void onCreate(@NonNull Activity activity);

    void onStart(@NonNull Activity activity);

    void onResume(@NonNull Activity activity);

    void onPause(@NonNull Activity activity);

    void onStop(@NonNull Activity activity);

    void onDestroy(@NonNull Activity activity);

    void onBackPressed(@NonNull Activity activity);

    void onRestart(@NonNull Activity activity);
}
