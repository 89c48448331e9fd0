/*
 * The WebView that shows an HTML creative (banner and interstitial). loadHtml loads the markup;
 * the page-load listener hears once per load that the page finished or that the main frame failed,
 * with CreativeHelper's error codes (2 network, 4 timeout). A navigation that follows the user's
 * touch is a click: the click listener hears of it and UrlHandler opens the URL outside the ad.
 */
package com.we.sdk.core.internal.creative.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebAdView extends WebView {
    private UrlHandler.PageLoadListener loadListener;
    private View.OnClickListener clickListener;
    private boolean loadReported;
    private boolean userTouched;

    @SuppressLint("SetJavaScriptEnabled")
    public WebAdView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);
        WebViews.setupChromeClient(this);
        WebViews.disableThirdPartyCookies(this);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                reportLoad(true, 0, null);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                reportLoad(false, errorCode == ERROR_TIMEOUT ? 4 : 2, description);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!userTouched) {
                    return false;
                }
                userTouched = false;
                if (clickListener != null) {
                    clickListener.onClick(WebAdView.this);
                }
                new UrlHandler.Builder().setActions(UrlHandler.SUPPORTED_ACTIONS).build().handleUrl(getContext(), url);
                return true;
            }
        });
    }

    public void setAdLoadListener(UrlHandler.PageLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setAdClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void loadHtml(String html) {
        loadReported = false;
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    private void reportLoad(boolean success, int errorCode, String description) {
        if (loadReported || loadListener == null) {
            return;
        }
        loadReported = true;
        if (success) {
            loadListener.onFinishLoad();
        } else {
            loadListener.onFailLoad(errorCode, description);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            userTouched = true;
        }
        return super.onTouchEvent(event);
    }
}
