/*
 * Helpers that prepare a WebView for ad content. One installs a chrome client that answers every
 * JavaScript dialog itself. The other stops the WebView from accepting third-party cookies where
 * the platform supports it.
 */
package com.we.sdk.core.internal.creative.web;

import android.os.Build;
import android.support.annotation.NonNull;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.we.sdk.core.api.utils.LogUtil;

public class WebViews {

    public static void setupChromeClient(@NonNull WebView webView) {
        // Each handler logs the dialog text, confirms it and returns true, telling the WebView the
        // dialog is handled. No dialog appears, and the page's script carries on as if the user
        // chose OK. For onJsBeforeUnload this lets the page leave.
        webView.setWebChromeClient(new WebChromeClient() {
            public boolean onJsAlert(@NonNull WebView view, @NonNull String url,
                                     @NonNull String message, @NonNull JsResult result) {
                LogUtil.d("WebViews", message);
                result.confirm();
                return true;
            }

            public boolean onJsConfirm(@NonNull WebView view, @NonNull String
                    url, @NonNull String message, @NonNull JsResult result) {
                LogUtil.d("WebViews", message);
                result.confirm();
                return true;
            }

            public boolean onJsPrompt(@NonNull WebView view, @NonNull String
                    url, @NonNull String message, @NonNull String defaultValue,
        @NonNull JsPromptResult result) {
                LogUtil.d("WebViews", message);
                result.confirm();
                return true;
            }

            public boolean onJsBeforeUnload(@NonNull WebView view, @NonNull String url, @NonNull String message, @NonNull JsResult result) {
                LogUtil.d("WebViews", message);
                result.confirm();
                return true;
            }
        });
    }

    public static void disableThirdPartyCookies(@NonNull WebView webView) {
        CookieManager cookieManager = CookieManager.getInstance();
        // setAcceptThirdPartyCookies exists only from API 21, so on older versions this method
        // changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, false);
        }

    }
}
