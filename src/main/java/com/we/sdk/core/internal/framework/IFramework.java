/*
 * Contract for the SDK core runtime. It is initialized with a context and configuration, then
 * exposes the context, current activity, GDPR consent, a thread pool, debug and init flags and the
 * app id. It also forwards permission and back-press events and posts delayed runnables.
 */
package com.we.sdk.core.internal.framework;

import android.app.Activity;
import android.content.Context;

import com.we.sdk.core.api.WeSdkConfiguration;

import java.util.concurrent.ExecutorService;

public interface IFramework {

    void initialize(Context context, WeSdkConfiguration config);

    Context getContext();

    Activity getActivity();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onBackPressed(Activity activity);

    boolean isGdprConsent();

    void setGdprConsent(boolean gdprConsent);

    ExecutorService getThreadPool();

    boolean isDebugMode();

    /**
     * The mainThread flag picks the thread the runnable runs on, and delay postpones it.
     */
    void postMessage(Runnable r, boolean mainThread, long delay);

    void removeMessage(Runnable r);

    boolean isInited();

    IFramework getProxy();

    String getAppId();

    void release();
}
