/*
 * Wraps one private SharedPreferences file for the whole process, reached through a lazily created
 * singleton. init must run before any get or put, because prefs stays null until then. Every write
 * commits synchronously, and each typed getter returns the caller's default when the key is
 * absent.
 */
package com.we.sdk.core.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {

    private SharedPreferences prefs;

    /**
     * volatile lets the double-checked lock in getDefault publish a fully built instance to other
     * threads.
     */
    private volatile static SpUtil instance = null;
    private Context context;

    private SpUtil() {
    }

    public static SpUtil getDefault() {
        if (instance == null) {
            synchronized (SpUtil.class) {
                if (instance == null) {
                    instance = new SpUtil();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Only the first Context and the first opened preferences are kept, so later init calls
        // with another Context change nothing.
        if(this.context == null) {
            this.context = context;
        }
        if (prefs == null) {
            prefs = context.getSharedPreferences("taurus_mobi", Context.MODE_PRIVATE);
        }
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(key, value);
        // commit writes synchronously before it returns, and its boolean result is dropped.
        ed.commit();
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putLong(key, value);
        ed.commit();
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt(key, value);
        ed.commit();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean(key, value);
        ed.commit();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        // The contains check returns defValue for a missing key. A key stored under another type
        // still reaches getBoolean, which throws ClassCastException.
        if (!prefs.contains(key)) {
            return defValue;
        }
        return prefs.getBoolean(key, defValue);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        if (!prefs.contains(key)) {
            return defValue;
        }
        return prefs.getString(key, defValue);
    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    public long getLong(String key, long defValue) {
        if (!prefs.contains(key)) {
            return defValue;
        }
        return prefs.getLong(key, defValue);
    }

    public int getInt(String key) {
        // A missing key reads as 0 here, the same as a stored 0.
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        if (!prefs.contains(key)) {
            return defValue;
        }
        return prefs.getInt(key, defValue);
    }

    public void remove(String key) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.remove(key);
        ed.commit();
    }

    public void clear() {
        SharedPreferences.Editor ed = prefs.edit();
        ed.clear();
        ed.commit();
    }
}
