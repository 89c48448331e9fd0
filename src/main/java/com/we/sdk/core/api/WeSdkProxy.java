/*
 * Wraps the core WeSdk object, rejects null arguments, and records whether initialize finished.
 * initialize installs a crash handler, routes activity lifecycle events to LifecycleManager, and
 * then delegates to the wrapped framework. Finally it starts fetching remote config and resending
 * crash and track files left from earlier runs. Most other methods forward to the wrapped
 * framework; isInited, onBackPressed and getProxy are answered here. WeSdk's methods throw unless
 * a proxy exists, so callers reach them through this class.
 */
package com.we.sdk.core.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.common.crash.CrashFileStore;
import com.we.sdk.core.http.Response;
import com.we.sdk.core.http.ResponseCallback;
import com.we.sdk.core.common.http.log.track.TrackFileStore;
import com.we.sdk.core.internal.adconfig.AdConfig;
import com.we.sdk.core.internal.lifecycle.LifecycleManager;
import com.we.sdk.core.internal.framework.IFramework;
import com.we.sdk.core.internal.utils.CrashHandler;
import com.we.sdk.core.internal.utils.SdkApi;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;

final class WeSdkProxy implements IFramework {
    /**
     * The WeSdk that created this proxy; every forwarded call goes to it.
     */
    private IFramework framework;
    /**
     * Set to true only as the last step of initialize, so it stays false if any step throws.
     */
    private boolean initialized;
    /**
     * Kept so that a later initialize can unregister the callbacks registered before.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    protected WeSdkProxy(IFramework framework) {
        this.framework = framework;
    }

    /**
     * 初始化SDK
     *
     * @param context <code>Context</code>
     * @param configuration <code>WeSdkConfiguration</code>
     * @throws WeSdkConfiguration.WeSdkRuntimeException
     */
    @Override
    public void initialize(Context context, WeSdkConfiguration configuration) {
        // The null checks run first; a null context would otherwise fail at getApplicationContext.
        if (context == null) {
            throw new WeSdkConfiguration.WeSdkRuntimeException("Context is null");
        }
        if (configuration == null) {
            throw new WeSdkConfiguration.WeSdkRuntimeException("TaurusSdkConfiguration is null");
        }

        // Reset so that isInited reports false during a re-initialize and after one that fails.
        initialized = false;
        // The casts below require the application context to be an Application; any other type
        // throws ClassCastException.
        Context applicationContext = context.getApplicationContext();
        // A new crash handler is created and initialized on every call.
        CrashHandler crashHandler = new CrashHandler();
        crashHandler.init(applicationContext);
        if (lifecycleCallbacks != null) {
            // a second initialize replaces the callbacks the first one registered
            ((Application) applicationContext).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        ((Application) applicationContext)
                .registerActivityLifecycleCallbacks(lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        // Each callback passes the activity straight to the matching
                        // LifecycleManager method.
                        LifecycleManager.getInstance().onCreate(activity);
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        LifecycleManager.getInstance().onStart(activity);
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        LifecycleManager.getInstance().onResume(activity);
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        LifecycleManager.getInstance().onPause(activity);
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        LifecycleManager.getInstance().onStop(activity);
                    }

                    // Saving instance state is the one lifecycle event not passed on.
                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        LifecycleManager.getInstance().onDestroy(activity);
                    }
                });


        // Runs before the network work so that SdkApi and the other helpers WeSdk sets up are
        // ready before any request is made.
        framework.initialize(context, configuration);

        // The requests run asynchronously, so initialized becomes true without waiting for any
        // response.
        fetchConfigAndSendStoredReports();

        initialized = true;
    }

    /**
     * The ad config fetch is chained on a successful config refresh; its response is ignored and a
     * failure is only logged. Crash and track resends are posted to the main thread with delay -1,
     * which WeSdk turns into an immediate post. The file listing and content loading therefore run
     * on the main thread.
     */
    private void fetchConfigAndSendStoredReports() {
        // ad config
        SdkApi.refreshConfig(new SdkApi.SuccessCallback() {

            @Override
            public void onSuccess() {
                SdkApi.fetchAdConfig(new ResponseCallback<AdConfig>() {

                    @Override
                    public <R extends Response<AdConfig>> void onResponse(final R response) {
                    }

                    @Override
                    public void onFailure(int responseCode, String responseMessage) {
                        LogUtil.d("WeSdk", "onFailure: statusCode=" + responseCode);
                    }
                });
            }
        });

        // crash log
        postMessage(new Runnable() {
            @Override
            public void run() {
                // Each crash file is deleted only after its report succeeds; a failed report
                // leaves the file to be retried on the next initialize.
                List<File> files = CrashFileStore.listFiles();
                LogUtil.v("WeSdk", "crash files: " + files);

                for (final File file : files) {
                    SdkApi.reportCrash(CrashFileStore.loadContent(file), new SdkApi.SuccessCallback() {

                        @Override
                        public void onSuccess() {
                            if (CrashFileStore.delete(file)) {
                                LogUtil.v("WeSdk", "Success to delete file: " + file);
                            } else {
                                LogUtil.w("WeSdk", "Failed to delete file: " + file);
                            }
                        }
                    });
                }
            }
        }, false, -1);

        // track log
        postMessage(new Runnable() {
            @Override
            public void run() {
                List<File> files = TrackFileStore.listFiles();
                LogUtil.v("WeSdk", "track files: " + files);

                for (final File file : files) {
                    // A track file is deleted on any response. onFailure does nothing, so the file
                    // stays and is retried on the next initialize.
                    SdkApi.postWithCallback(TrackFileStore.loadContent(file), new ResponseCallback<Void>() {

                        @Override
                        public <R extends Response<Void>> void onResponse(final R response) {
                            if (TrackFileStore.delete(file)) {
                                LogUtil.v("WeSdk", "Success to delete file: " + file);
                            } else {
                                LogUtil.w("WeSdk", "Failed to delete file: " + file);
                            }
                        }

                        @Override
                        public void onFailure(int responseCode, String responseMessage) {
                        }
                    });
                }
            }
        }, false, -1);
    }

    /**
     * 6.0动态权限支持。
     *
     * @param requestCode  requestCode
     * @param permissions  permissions
     * @param grantResults grantResults
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        // WeSdk's version only checks for the proxy.
        framework.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Get the context object, WeSdk internally refers to an application context object
     *
     * @return Context
     */
    @Override
    public Context getContext() {
        return framework.getContext();
    }

    /**
     * Get the activity object, WeSdk internally start ads or open a browser
     * display related activities may require the use of the activity object
     *
     * @return Activity
     */
    @Override
    public Activity getActivity() {
        return framework.getActivity();
    }

    /**
     * 获取SDK内部的线程池
     *
     * @return ExecutorService
     */
    @Override
    public ExecutorService getThreadPool() {
        return framework.getThreadPool();
    }

    /**
     * 提交异步事件到WeSdk内部线程
     *
     * @param r       <code>Runnable</code>
     * @param inBackground 是否在独立的后台线程中执行，如果设置为false，任务将被提交到UI线程
     * @param delay 任务延迟执行的时间。单位：毫秒ms。如果设置为负数，任务将会被立即执行
     */
    @Override
    public void postMessage(Runnable r, boolean inBackground, long delay) {
        // Null runnables are rejected here, before they reach WeSdk's queues.
        if (r == null) {
            throw new WeSdkConfiguration.WeSdkRuntimeException("Runnable is null!");
        }
        // Delay handling is done in WeSdk: a negative value posts at once, and background delays
        // are clamped to 0.
        framework.postMessage(r, inBackground, delay);
    }

    /**
     * 移除WeSdk内部还未执行的任务
     *
     * @param r <code>Runnable</code>
     */
    @Override
    public void removeMessage(Runnable r) {
        if (r == null) {
            throw new WeSdkConfiguration.WeSdkRuntimeException("Runnable is null!");
        }
        framework.removeMessage(r);
    }

    @Override
    public void release() {
        // Does not reset initialized or unregister lifecycleCallbacks.
        framework.release();
    }

    /**
     * 获取AppId
     *
     * @return 初始化时传入的AppId
     */
    @Override
    public String getAppId() {
        return framework.getAppId();
    }

    @Override
    public boolean isGdprConsent() {
        return framework.isGdprConsent();
    }

    @Override
    public void setGdprConsent(boolean gdprConsent) {
        framework.setGdprConsent(gdprConsent);
    }

    /**
     * SDK是否已经初始化
     *
     * @return 是否已经初始化
     */
    @Override
    public boolean isInited() {
        // True only after the most recent initialize has completed; release does not clear it.
        return initialized;
    }

    /**
     * 是否是调试模式
     *
     * @return 是否是调试模式
     */
    @Override
    public boolean isDebugMode() {
        return framework.isDebugMode();
    }

    /**
     * Monitor SDK Activity.
     *
     * @param activity <code>Activity</code>
     */
    @Override
    public void onBackPressed(Activity activity) {
        // Goes straight to LifecycleManager. WeSdk.onBackPressed itself calls this method, so
        // forwarding to the framework here would recurse without end.
        LifecycleManager.getInstance().onBackPressed(activity);
    }

    /**
     * A static WeSdk class that can be used as a proxy
     * to access all the classes and methods that developers actually need.
     *
     * @return IFramework
     */
    @Override
    public IFramework getProxy() {
        // Returns itself, so getProxy on either object yields this same proxy.
        return this;
    }
}
