/*
 * Holds the SDK's single core object, which keeps the application context, configuration and
 * consent flag, and runs posted tasks on a background HandlerThread or a main-thread executor. One
 * WeSdk is built when the class loads, and getDefault hands out only its WeSdkProxy. Every
 * IFramework method except getProxy first calls ensureProxy, which throws unless getProxy has
 * created the proxy. initialize must run before background posts work, because workHandler stays
 * null until then and those posts are dropped. release destroys ads and the image loader and
 * clears stored crash and track files.
 */
package com.we.sdk.core.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.we.sdk.core.api.utils.LogUtil;
import com.we.sdk.core.common.crash.CrashFileStore;
import com.we.sdk.core.download.DownloadManager;
import com.we.sdk.core.common.http.log.track.TrackFileStore;
import com.we.sdk.core.internal.creative.CreativeManager;
import com.we.sdk.core.internal.factory.AdFactory;
import com.we.sdk.core.internal.framework.IFramework;
import com.we.sdk.core.internal.utils.MainThreadExecutor;
import com.we.sdk.core.internal.utils.SdkApi;
import com.we.sdk.core.internal.utils.SpUtil;
import com.we.sdk.core.internal.utils.UuidManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WeSdk implements IFramework {
    public final static String TAG = "WeSdk";

    /**
     * Created in the static block and shared by every caller of getThreadPool; a cached pool adds
     * threads on demand and reuses idle ones.
     */
    private static ExecutorService threadPool;
    /**
     * Static and assigned only in initialize, so before the first initialize postMessage silently
     * drops background tasks and removeMessage skips this queue.
     */
    private static Handler workHandler;

    private WeSdkProxy proxy;
    /**
     * Calling getProxy here sets proxy on the one instance, which is what lets ensureProxy pass
     * for it.
     */
    private static IFramework instance = new WeSdk().getProxy();

    /**
     * Returns false for every message, so Handler falls through to its own handleMessage; posted
     * Runnables bypass this callback and run directly.
     */
    private static Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                default: {
                    break;
                }
            }
            return false;
        }
    };

    /**
     * Started in the static block, so its Looper already exists when initialize calls getLooper.
     */
    private static HandlerThread workerThread = new HandlerThread("bg-worker", Process.THREAD_PRIORITY_BACKGROUND);

    static {
        workerThread.start();
        threadPool = Executors.newCachedThreadPool();
    }

    private Context appContext;
    /**
     * Keeps the context exactly as passed to initialize, which may or may not be an Activity;
     * getActivity filters it.
     */
    private Context activity;
    /**
     * Defaults to false until setGdprConsent is called.
     */
    private boolean gdprConsent;
    private WeSdkConfiguration configuration;
    private MainThreadExecutor messageQueue = new MainThreadExecutor();

    public static IFramework getDefault() {
        return instance;
    }

    /**
     * A static WeSdk class that can be used as a proxy
     * to access all the classes and methods that developers actually need
     *
     * @return IFramework
     */
    @Override
    public IFramework getProxy() {
        // Created once and then reused, so every later call returns the same proxy.
        if (proxy == null) {
            proxy = new WeSdkProxy(this);

        }
        return proxy;
    }

    private WeSdk() {
        // Hide constructor
    }

    /**
     * Throws when getProxy has never run on this object.
     */
    private void ensureProxy() {
        if (proxy == null) {
            // This default constructor of the class is disabled
            // and you should call the method WeSdk.getDefault()
            // to get the only instance.
            throw new WeSdkConfiguration.WeSdkRuntimeException("You must call the method using proxy!");
        }
    }

    /**
     * 初始化SDK
     *
     * @param context context
     * @param configuration <code>WeSdkConfiguration</code>
     * @throws WeSdkConfiguration.WeSdkRuntimeException
     */
    @Override
    public void initialize(Context context, WeSdkConfiguration configuration) {
        ensureProxy();

        // Stored before the app id check, and the check repeats the one in Builder.build.
        this.configuration = configuration;

        String appId = configuration.getAppId();
        if (TextUtils.isEmpty(appId)) {
            throw new WeSdkConfiguration.WeSdkRuntimeException("AppId is null");
        }

        // The caller's context is kept for getActivity, while appContext holds the longer-lived
        // application context used by the helpers below.
        this.activity = context;
        this.appContext = context.getApplicationContext();
        // A new handler is made on each initialize; removeCallbacks matches only its own handler,
        // so runnables posted through an earlier one cannot be removed later.
        workHandler = new WorkThreadHandler(workerThread.getLooper(), messageCallback);

        // The store is bound to the application context before the app id is written under app_id.
        SpUtil.getDefault().init(appContext);
        SpUtil.getDefault().putString("app_id", appId);
        LogUtil.i(TAG,"uuid: " + UuidManager.getUuid(appContext));
        SdkApi.init(context);
        DownloadManager.getInstance().init(appContext);

        configureImageLoader(appContext);

        initBackgroundTasks();

        LogUtil.i(TAG, "Sdk has been initialized.");
    }

    /**
     * CreativeManager.init runs on a freshly created cached pool rather than the shared
     * threadPool, so initialize returns without waiting for it.
     */
    private void initBackgroundTasks() {
        Executors.newCachedThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                CreativeManager.init(appContext);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only checks the proxy; nothing else happens here.
        ensureProxy();
    }

    /**
     * Get the context object, WeSdk internally refers to an application context object
     *
     * @return Context
     */
    @Override
    public Context getContext() {
        ensureProxy();
        return appContext;
    }

    /**
     * Get the activity object, WeSdk internally start ads or open a browser
     * display related activities may require the use of the activity object
     *
     * @return Activity, or null when the SDK was initialized with another context
     */
    @Override
    public Activity getActivity() {
        ensureProxy();
        // Returns null before initialize and when initialize received an application or service
        // context.
        return activity instanceof Activity ? (Activity) activity : null;
    }

    /**
     * 获取SDK内部的线程池
     *
     * @return ExecutorService
     */
    @Override
    public ExecutorService getThreadPool() {
        ensureProxy();
        return threadPool;
    }

    /**
     * 提交异步事件到WESDK内部线程
     *
     * @param r Runnable
     */
    @Override
    public void postMessage(Runnable r, boolean inBackground, long delay) {
        // Background tasks with a negative delay are clamped to 0, so -5 becomes 0. Main-thread
        // tasks with a negative delay use post, and all others use postDelayed; a delay of 0
        // therefore goes through postDelayed.
        ensureProxy();
        LogUtil.v(TAG, "call postMessage(): r=" + r + ", inBackground=" + inBackground + ", delay=" + delay);
        if (inBackground) {
            if (workHandler != null) {
                // 和Handler.postDelay()的默认行为保持一致
                delay = delay < 0 ? 0 : delay;
                workHandler.postDelayed(r, delay);
            }
        } else {
            if (delay < 0) {
                if (messageQueue != null) {
                    messageQueue.post(r);
                }
            } else {
                if (messageQueue != null) {
                    messageQueue.postDelayed(r, delay);
                }
            }
        }
    }

    /**
     * 移除WeSdk内部还未执行的任务
     *
     * @param r Runnable
     */
    @Override
    public void removeMessage(Runnable r) {
        // Tries both queues because the caller may not know where the runnable was posted; each
        // removal catches its own exception so the second still runs.
        ensureProxy();
        if (workHandler != null) {
            try {
                workHandler.removeCallbacks(r);
            } catch (Exception e) {
            }
        }
        if (messageQueue != null) {
            try {
                messageQueue.remove(r);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void release() {
        ensureProxy();
        // Fields are not reset, and the proxy's initialized flag is left as it was.
        destroySdk();
    }

    /**
     * 获取AppId
     *
     * @return 初始化时传入的AppId
     */
    @Override
    public String getAppId() {
        ensureProxy();
        // Requires initialize to have stored configuration first.
        return configuration.getAppId();
    }

    @Override
    public boolean isGdprConsent() {
        ensureProxy();
        return gdprConsent;
    }

    @Override
    public void setGdprConsent(boolean gdprConsent) {
        ensureProxy();
        this.gdprConsent = gdprConsent;
    }

    /**
     * SDK是否已经初始化
     *
     * @return 是否已经初始化
     */
    @Override
    public boolean isInited() {
        ensureProxy();
        // The proxy owns the flag and answers without calling back into this object.
        return proxy.isInited();
    }

    /**
     * 是否是调试模式
     *
     * @return 是否是调试模式
     */
    @Override
    public boolean isDebugMode() {
        ensureProxy();
        return configuration.isDebug();
    }

    /**
     * Monitor SDK Activity.
     *
     * @param activity <code>Activity</code>
     */
    @Override
    public void onBackPressed(Activity activity) {
        ensureProxy();
        // The proxy handles this directly through LifecycleManager.
        proxy.onBackPressed(activity);
    }

    private void configureImageLoader(Context context) {
        // RGB_565 uses two bytes per pixel, half of ARGB_8888. EXACTLY scales images to the target
        // view size, and both memory and disk caching are on.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        // The disk cache limit is 52428800 bytes, which is 50 * 1024 * 1024, or 50 MB.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .diskCacheSize(52428800)
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * 销毁SDK，释放资源，一些WeSdk提供的能力将失效，和SDK相关的数据也会被清空。
     *
     */
    private void destroySdk() {
        // Ads are destroyed first, then the image loader if it was initialized, then the crash and
        // track files; stored reports not yet sent are deleted unsent.
        LogUtil.d(TAG, "call destroy()");
        AdFactory.getInstance().destroyAll();

        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }

        CrashFileStore.clear();

        TrackFileStore.clear();
    }

    /**
     * A plain Handler bound to the worker Looper and messageCallback; it adds no behaviour.
     */
    static class WorkThreadHandler extends Handler {

        WorkThreadHandler(Looper looper, Callback callback) {
            super(looper, callback);
        }
    }
}
