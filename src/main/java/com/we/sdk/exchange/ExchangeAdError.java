/*
 * Carries an exchange error's code and message. The constructor is package-private, so only DspMob
 * and the exchange ad classes create errors.
 */
package com.we.sdk.exchange;

/**
 * Why the exchange gave no ad: 0 internal, 1 invalid request, 2 network, 3 no fill, 4 timeout.
 */
public class ExchangeAdError {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final int ERROR_CODE_TIMEOUT = 4;

    private final int mCode;
    private final String mMessage;

    /**
     * Codes also come from WebAdView page-load failures, which pass 2 for network and 4 for
     * timeout, matching the constants above.
     */
    ExchangeAdError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
