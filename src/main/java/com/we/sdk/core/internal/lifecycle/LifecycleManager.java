/*
 * Passes each activity lifecycle callback from one shared instance on to every listener added
 * through addListener, so ad code can react to activity events. Each callback loops over the
 * current listener set and catches any Exception or Error thrown by a listener, so one failing
 * listener does not stop the others from being called. Listeners keep getting events until they
 * are passed to removeListener.
 */
package com.we.sdk.core.internal.lifecycle;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.we.sdk.core.api.ad.lifecycle.LifecycleListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Forwards activity lifecycle events to all registered listeners.
 */
public class LifecycleManager implements LifecycleListener {

    /**
     * Created lazily by getInstance; that method is synchronized, so concurrent first calls still
     * produce a single instance.
     */
    private static LifecycleManager instance;

    /**
     * Being a HashSet, adding an equal listener twice registers it only once, and the order in
     * which listeners are notified is not defined.
     */
    @NonNull
    private final Set<LifecycleListener> listeners = new HashSet<>();

    private LifecycleManager() {
    }

    @NonNull
    public static synchronized LifecycleManager getInstance() {
        if (instance == null) {
            instance = new LifecycleManager();
        }

        return instance;
    }

    /**
     * 添加
     */
    public void addListener(@Nullable LifecycleListener listener) {
        // Null is dropped here, so the callback loops never call a method on null.
        if (listener == null) return;
        listeners.add(listener);
    }

    /**
     * 移除
     */
    public void removeListener(@Nullable LifecycleListener listener) {
        if (listener == null) return;
        listeners.remove(listener);
    }


    @Override
    public void onCreate(@NonNull Activity activity) {
        for (LifecycleListener listener : listeners) {
            // Catching Error as well as Exception means a listener that throws either has its
            // stack trace printed while the loop goes on to the next listener.
            try {
                listener.onCreate(activity);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart(@NonNull Activity activity) {
        for (LifecycleListener listener : listeners) {
            try {
                listener.onStart(activity);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause(@NonNull Activity activity) {
        for (LifecycleListener listener : listeners) {
            try {
                listener.onPause(activity);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume(@NonNull Activity activity) {
        for (LifecycleListener listener : listeners) {
            try {
                listener.onResume(activity);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRestart(@NonNull Activity activity) {
        for (LifecycleListener listener : listeners) {
            try {
                listener.onRestart(activity);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop(@NonNull Activity activity) {
        for (LifecycleListener listener : listeners) {
            try {
                listener.onStop(activity);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Listeners are not removed here after being notified; each one stays registered until
     * removeListener is called.
     */
    @Override
    public void onDestroy(@NonNull Activity activity) {
        for (LifecycleListener listener : listeners) {
            try {
                listener.onDestroy(activity);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed(@NonNull Activity activity) {
        for (LifecycleListener listener : listeners) {
            try {
                listener.onBackPressed(activity);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }
}
