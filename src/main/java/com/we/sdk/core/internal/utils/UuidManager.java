/*
 * Derives an identifier from the advertising ID, the package name and the SDK app ID. It stores
 * the result in SpUtil under "uuid" and replaces the stored value whenever a fresh build differs
 * from it.
 */
package com.we.sdk.core.internal.utils;

import android.content.Context;
import android.text.TextUtils;

import com.we.sdk.core.api.WeSdk;

import java.util.UUID;

public class UuidManager {

    private synchronized static String buildUuid(Context context) {
        String id;
        String packageName;
        String appId;
        id = new GoogleAdIdProvider(context).getAndroidId();
        packageName = context.getPackageName();
        appId = WeSdk.getDefault().getAppId();
        if(TextUtils.isEmpty(id)) {
            id = "";
        }
        if(TextUtils.isEmpty(packageName)) {
            packageName = "";
        }
        if(TextUtils.isEmpty(appId)) {
            appId = "";
        }

        String enc = Md5Util.md5(id + '|' + packageName + '|' + appId);
        // The int hashCode of the MD5 text, sign-extended, forms the high 64 bits.
        long most = enc.hashCode();
        // The package and appId hashes are taken unsigned, so a negative one sets no bits above
        // its own 32 and the overlapping shifted values are ORed as they are.
        long least = ((long)id.hashCode() << 32) | ((packageName.hashCode() & 0xFFFFFFFFL) << 16) | (appId.hashCode() & 0xFFFFFFFFL);
        UUID uuid = new UUID(most, least);
        return uuid.toString();
    }

    private static String loadUuid(Context context) {
        String storedUuid = SpUtil.getDefault().getString("uuid");
        if(TextUtils.isEmpty(storedUuid)) {
            storedUuid = buildUuid(context);
            SpUtil.getDefault().putString("uuid", storedUuid);
        } else {
            String uuid = buildUuid(context);

            String storedMd5 = Md5Util.md5(storedUuid);
            String builtMd5 = Md5Util.md5(uuid);
            // The identifier is rebuilt on every call, so a changed advertising ID or app ID
            // replaces the stored one. Comparing MD5 digests matches comparing the strings, apart
            // from hash collisions.
            if(!storedMd5.equals(builtMd5)) {
                storedUuid = uuid;
                SpUtil.getDefault().putString("uuid", storedUuid);
            }
        }
        return storedUuid;
    }

    public static String getUuid(Context context) {
        return loadUuid(context);
    }
}
