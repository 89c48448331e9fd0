/*
 * The ways UrlHandler can open a URL, tried in declaration order: a phone, sms, mail or map link in
 * its app, an app-store link in the store, http(s) in the browser, a "deeplink+" link that names a
 * primary and a fallback URL, and any other scheme as a deep link. handle throws when no app opens
 * the URL, so UrlHandler moves on to the next action. NOOP handles nothing.
 */
package com.we.sdk.core.internal.creative.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

public enum UrlAction {
    HANDLE_PHONE_SCHEME {
        @Override
        public boolean canHandle(@NonNull Uri uri) {
            String scheme = uri.getScheme();
            return "tel".equalsIgnoreCase(scheme) || "sms".equalsIgnoreCase(scheme) || "smsto".equalsIgnoreCase(scheme)
                    || "mailto".equalsIgnoreCase(scheme) || "geo".equalsIgnoreCase(scheme);
        }
    },
    OPEN_APP_MARKET {
        @Override
        public boolean canHandle(@NonNull Uri uri) {
            return "market".equalsIgnoreCase(uri.getScheme()) || "play.google.com".equalsIgnoreCase(uri.getHost())
                    || "market.android.com".equalsIgnoreCase(uri.getHost());
        }
    },
    OPEN_NATIVE_BROWSER {
        @Override
        public boolean canHandle(@NonNull Uri uri) {
            return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
        }
    },
    FOLLOW_DEEP_LINK_WITH_FALLBACK {
        @Override
        public boolean canHandle(@NonNull Uri uri) {
            return "deeplink+".equalsIgnoreCase(uri.getScheme()) && !TextUtils.isEmpty(uri.getQueryParameter("primaryUrl"));
        }

        @Override
        public void handle(@NonNull UrlHandler urlHandler, @NonNull Context context, @NonNull Uri uri) {
            try {
                open(context, Uri.parse(uri.getQueryParameter("primaryUrl")));
            } catch (RuntimeException e) {
                String fallbackUrl = uri.getQueryParameter("fallbackUrl");
                if (TextUtils.isEmpty(fallbackUrl)) {
                    throw e;
                }
                open(context, Uri.parse(fallbackUrl));
            }
        }
    },
    FOLLOW_DEEP_LINK {
        @Override
        public boolean canHandle(@NonNull Uri uri) {
            return !TextUtils.isEmpty(uri.getScheme()) && !OPEN_NATIVE_BROWSER.canHandle(uri);
        }
    },
    NOOP {
        @Override
        public boolean canHandle(@NonNull Uri uri) {
            return false;
        }
    };

    public abstract boolean canHandle(@NonNull Uri uri);

    /**
     * Opens the URI in the app that claims it; the context may be an application context.
     */
    public void handle(@NonNull UrlHandler urlHandler, @NonNull Context context, @NonNull Uri uri) {
        open(context, uri);
    }

    private static void open(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
