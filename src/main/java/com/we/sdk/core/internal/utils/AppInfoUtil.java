/*
 * Reads the host app's version code, version name and label from PackageManager. When a lookup
 * fails it falls back to 0, null or an empty string.
 */
package com.we.sdk.core.internal.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;

public class AppInfoUtil {

    public static int getVersionCode(Context context) {
        int versionCode = 0;
        PackageInfo pi = getPackageInfo(context);
        if(pi != null) {
            versionCode = pi.versionCode;
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        String versionName = null;
        PackageInfo pi = getPackageInfo(context);
        if(pi != null) {
            versionName = pi.versionName;
        }
        return versionName;
    }

    public static String getAppName(Context context) {
        String name = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
            // The label is cast to String. A label of another CharSequence type throws
            // ClassCastException, which the catch turns into an empty name.
            name = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch(Exception e) {
        } catch(Error e) {
        }

        return name;
    }

    @Nullable
    private static PackageInfo getPackageInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getPackageInfo(context.getPackageName() , PackageManager.GET_CONFIGURATIONS);
        } catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
            return null;
        }
    }
}
