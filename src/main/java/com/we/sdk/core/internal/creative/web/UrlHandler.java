/*
 * Routes a URL to the first action in a chosen set that accepts it, then reports the outcome to a
 * result listener. A Builder sets the action set and the listener, and build() hands them to the
 * handler. By default the set holds only NOOP and the listeners do nothing. handleUrl tries
 * actions in EnumSet order, which is the declaration order of UrlAction. The page-load listener is
 * kept and exposed to the package through getLoadListener.
 */
package com.we.sdk.core.internal.creative.web;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.we.sdk.core.api.utils.LogUtil;

import java.util.EnumSet;

public class UrlHandler {
    /**
     * Every action this class offers as supported. VastActivity passes it to setActions. NOOP is
     * not in it.
     */
    public static final EnumSet<UrlAction> SUPPORTED_ACTIONS;
    /**
     * Shared do-nothing defaults the Builder starts from, so a handler built without setting a
     * listener still has one to call.
     */
    private static final UrlResultListener NO_OP_URL_LISTENER;
    private static final PageLoadListener NO_OP_LOAD_LISTENER;
    @NonNull
    private EnumSet<UrlAction> actions;
    @NonNull
    private UrlResultListener urlListener;
    // Set after the first success callback, so success is reported only once.
    private boolean urlHandled;
    private PageLoadListener loadListener;

    private UrlHandler(@NonNull EnumSet<UrlAction> actions, @NonNull UrlResultListener urlListener, PageLoadListener loadListener) {
        // The handler keeps its own copy, so later changes to the caller's set do not reach it.
        this.actions = EnumSet.copyOf(actions);
        this.urlListener = urlListener;
        this.urlHandled = false;
        this.loadListener = loadListener;
    }

    /**
     * Returns true as soon as one action both accepts the URI and handles it without throwing. An
     * action that accepts but throws is logged and remembered, and the loop moves on. Example:
     * with actions {A, B}, where A accepts and throws and B rejects, the result is false and
     * urlHandlingFailed receives A. If no action accepted, it receives NOOP.
     */
    public boolean handleUrl(@NonNull Context context, @NonNull String urlString) {
        // TextUtils.isEmpty is true for null as well as an empty string, so both end here without
        // parsing.
        if (TextUtils.isEmpty(urlString)) {
            this.notifyFailure(urlString, null, "Attempted to handle empty url.", null);
            return false;
        } else {
            UrlAction urlAction = UrlAction.NOOP;
            Uri uri = Uri.parse(urlString);

            for (UrlAction action : this.actions) {
                if (action.canHandle(uri)) {
                    try {
                        action.handle(this, context, uri);
                        // A second successful handleUrl on the same handler still returns true but
                        // sends no success callback.
                        if (!this.urlHandled) {
                            this.urlListener.urlHandlingSucceeded(uri.toString(), action);
                            this.urlHandled = true;
                        }

                        return true;
                    } catch (Exception | Error e) {
                        LogUtil.d("UrlHandler", e.getMessage());
                        urlAction = action;
                    }
                }
            }

            this.notifyFailure(urlString, urlAction, "Link ignored. Unable to handle url: " + urlString, null);
            return false;
        }
    }

    /**
     * Substitutes NOOP for a missing action, so the listener's non-null action parameter always
     * gets a value.
     */
    private void notifyFailure(@Nullable String urlString, @Nullable UrlAction action, @NonNull String reason, @Nullable Throwable e) {
        if (action == null) {
            action = UrlAction.NOOP;
        }

        if (e != null) {
            LogUtil.d("UrlHandler", e.getMessage());
        }

        this.urlListener.urlHandlingFailed(urlString, action);
    }

    PageLoadListener getLoadListener() {
        return this.loadListener;
    }

    static {
        SUPPORTED_ACTIONS = EnumSet.of(UrlAction.HANDLE_PHONE_SCHEME, UrlAction.OPEN_APP_MARKET, UrlAction.OPEN_NATIVE_BROWSER, UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK, UrlAction.FOLLOW_DEEP_LINK);
        NO_OP_URL_LISTENER = new UrlResultListener() {
            public void urlHandlingSucceeded(@NonNull String url, @NonNull UrlAction urlAction) {
            }

            public void urlHandlingFailed(@NonNull String url, @NonNull UrlAction lastFailedUrlAction) {
            }
        };
        NO_OP_LOAD_LISTENER = new PageLoadListener() {
            public void onFinishLoad() {
            }

            public void onFailLoad(int errorCode, String description) {
            }
        };
    }

    public static class Builder {
        @NonNull
        private EnumSet<UrlAction> actions;
        @NonNull
        private UrlResultListener urlListener;
        @NonNull
        private PageLoadListener loadListener;

        public Builder() {
            this.actions = EnumSet.of(UrlAction.NOOP);
            this.urlListener = UrlHandler.NO_OP_URL_LISTENER;
            // There is no setter for the page-load listener, so every built handler gets this
            // no-op one.
            this.loadListener = UrlHandler.NO_OP_LOAD_LISTENER;
        }

        public Builder setActions(@NonNull EnumSet<UrlAction> actions) {
            // EnumSet.copyOf on an EnumSet accepts an empty set. The constructor copies the set
            // once more.
            this.actions = EnumSet.copyOf(actions);
            return this;
        }

        public Builder setUrlListener(@NonNull UrlResultListener urlResultListener) {
            this.urlListener = urlResultListener;
            return this;
        }

        public UrlHandler build() {
            return new UrlHandler(this.actions, this.urlListener, this.loadListener);
        }
    }

    public interface PageLoadListener {
        void onFinishLoad();

        void onFailLoad(int errorCode, String description);
    }

    public interface UrlResultListener {
        void urlHandlingSucceeded(@NonNull String url, @NonNull UrlAction urlAction);

        void urlHandlingFailed(@NonNull String url, @NonNull UrlAction lastFailedUrlAction);
    }
}
