/*
 * Connects adapters to the exchange SDK: init prepares it with the app id of the default WeSdk
 * instance, and getAdError converts exchange failures into mediation AdError values.
 */
package com.we.sdk.mediation.helper;

import android.content.Context;

import com.we.sdk.core.api.WeSdk;
import com.we.sdk.core.api.listener.AdError;
import com.we.sdk.exchange.DspMob;
import com.we.sdk.exchange.ExchangeAdError;

public class DspHelper {
    public static void init(Context context){
        DspMob.init(context);
        DspMob.setTagId(WeSdk.getDefault().getAppId());
    }

    /**
     * Each exchange code maps to the matching AdError kind, and unknown codes fall back to
     * internal error. The exchange's own code and message are appended in every case, so the
     * source failure stays visible.
     */
    public static AdError getAdError(ExchangeAdError error) {
        switch (error.getCode()) {
            case ExchangeAdError.ERROR_CODE_INVALID_REQUEST:
                return AdError.INVALID_REQUEST().appendError(error.getCode(), error.getMessage());
            case ExchangeAdError.ERROR_CODE_INTERNAL_ERROR:
                return AdError.INTERNAL_ERROR().appendError(error.getCode(), error.getMessage());
            case ExchangeAdError.ERROR_CODE_NETWORK_ERROR:
                return AdError.NETWORK_ERROR().appendError(error.getCode(), error.getMessage());
            case ExchangeAdError.ERROR_CODE_NO_FILL:
                return AdError.NO_FILL().appendError(error.getCode(), error.getMessage());
            case ExchangeAdError.ERROR_CODE_TIMEOUT:
                return AdError.TIMEOUT().appendError(error.getCode(), error.getMessage());
            default:
                return AdError.INTERNAL_ERROR().appendError(error.getCode(), error.getMessage());
        }
    }
}
