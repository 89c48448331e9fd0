/*
 * An immutable pair of app id and debug flag, built through Builder. Builder.build rejects a null
 * or empty app id with WeSdkRuntimeException. The file also declares the checked and unchecked
 * exceptions the SDK throws.
 */
package com.we.sdk.core.api;

import android.content.Context;
import android.text.TextUtils;

public final class WeSdkConfiguration {
    private String appId;
    private boolean debug;

    private WeSdkConfiguration(Builder builder) {
        appId = builder.appId;
        debug = builder.debug;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isDebug() {
        return debug;
    }

    public static class Builder {
        private Context context;
        private String appId;
        private boolean debug;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public WeSdkConfiguration build() {
            validateAppId();
            return new WeSdkConfiguration(this);
        }

        private void validateAppId() {
            // isEmpty is true for both null and "", so build fails in either case.
            if (TextUtils.isEmpty(appId)) {
                throw new WeSdkRuntimeException("AppId is null");
            }
        }
    }


    public static class WeSdkException extends Exception {
        public WeSdkException() {
            super();
        }

        public WeSdkException(String message) {
            super(message);
        }
    }

    /**
     * Unchecked, so initialize, postMessage and the other entry points can throw it without
     * declaring it.
     */
    public static class WeSdkRuntimeException extends RuntimeException {
        public WeSdkRuntimeException() {
            super();
        }

        public WeSdkRuntimeException(String message) {
            super(message);
        }
    }
}
