/*
 * Describes an ad failure as one of five fixed codes, plus optional details from the serving
 * network, ad unit, line item and an inner message. Instances come only from the static factories,
 * which always build a fresh object, so the chained mutators never alter a shared value. Each
 * mutator returns this, allowing calls such as NO_FILL().innerMessage(m).appendError(code, msg).
 * getMessage joins the messages into one string; toString gives a multi-line summary.
 */
package com.we.sdk.core.api.listener;

import android.text.TextUtils;

import com.we.sdk.core.api.model.Network;

/**
 * AdError containing details of an error response
 */
public class AdError {

    /**
     * Constant for ad error
     */
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;

    /**
     * Constant for ad error
     */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    /**
     * Constant for ad error
     */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    /**
     * Constant for ad error
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Constant for ad error
     */
    public static final int ERROR_CODE_TIMEOUT = 4;

    /**
     * Factory method to get Internal Error
     * @return AdError for Internal Error
     */
    public static AdError INTERNAL_ERROR() {
        // A new instance per call, so chained mutators never affect another caller's error.
        return new AdError(ERROR_CODE_INTERNAL_ERROR);
    }

    /**
     * Factory method to get Invalid Request
     * @return AdError for Invalid Request
     */
    public static AdError INVALID_REQUEST() {
        return new AdError(ERROR_CODE_INVALID_REQUEST);
    }

    /**
     * Factory method to get Network Error
     * @return AdError for Network Error
     */
    public static AdError NETWORK_ERROR() {
        return new AdError(ERROR_CODE_NETWORK_ERROR);
    }

    /**
     * Factory method to get No Fill
     * @return AdError for No Fill
     */
    public static AdError NO_FILL() {
        return new AdError(ERROR_CODE_NO_FILL);
    }

    /**
     * Factory method to get Timeout
     * @return AdError for Timeout
     */
    public static AdError TIMEOUT() {
        return new AdError(ERROR_CODE_TIMEOUT);
    }

    /**
     * Fixed at construction; all other fields can change through the chain methods.
     */
    private final int errorCode;
    private String message;
    private int networkErrorCode;
    private String networkMessage;

    /**
     * Defaults let toString print without null checks on network, ad unit and line item.
     */
    private Network network = Network.UNKNOWN;
    private String adUnitName = "";
    private String adUnitId = "";
    private String lineItemParams = "";
    /**
     * Left null until innerMessage is called; getMessage and toString treat this differently.
     */
    private String innerMessage;

    private AdError(int errorCode) {
        this.errorCode = errorCode;
        // The base message comes from the code, so it always matches it.
        this.message = describeCode(this.errorCode);
        // -1 and an empty message stand for no network error appended.
        this.networkErrorCode = -1;
        this.networkMessage = "";
    }

    /**
     * The error code
     * @return error code
     */
    public int getCode() {
        return this.errorCode;
    }

    /**
     * Append network error code to AdError
     * @param networkErrorCode network error code
     * @return AdError with network error code
     */
    public AdError appendError(int networkErrorCode) {
        // Overwrites any earlier network code; returns this for chaining.
        this.networkErrorCode = networkErrorCode;
        return this;
    }

    /**
     * Append network message to AdError
     * @param networkMessage network error message
     * @return AdError with network error message
     */
    public AdError appendError(String networkMessage) {
        // Overwrites the network message only, keeping any code already set.
        this.networkMessage = networkMessage;
        return this;
    }

    /**
     * Append network error code and message to AdError
     * @param networkErrorCode network error code
     * @param networkMessage network error message
     * @return AdError with network error code and message
     */
    public AdError appendError(int networkErrorCode, String networkMessage) {
        this.networkErrorCode = networkErrorCode;
        this.networkMessage = networkMessage;
        return this;
    }

    /**
     * The error message
     * @return error message
     */
    public String getMessage() {
        // Always joins three parts with underscores; NO_FILL() with nothing appended gives "No
        // Fill_null_" because innerMessage is still null.
        return this.message + "_" + this.innerMessage + "_" + this.networkMessage;
    }

    /**
     * Append inner error message
     * @param innerMsg the error message
     * @return AdError with inner error message
     */
    public AdError innerMessage(String innerMsg) {
        this.innerMessage = innerMsg;
        return this;
    }

    /**
     * Append inner error network
     * @param network internal error network
     * @return AdError with inner error network
     */
    public AdError innerNetwork(Network network) {
        this.network = network;
        return this;
    }

    /**
     * Append inner error adunit name
     * @param adUnitName internal error ad unit name
     * @return AdError with internal error ad unit name
     */
    public AdError innerAdUnitName(String adUnitName) {
        this.adUnitName = adUnitName;
        return this;
    }

    /**
     * Append inner error adunit id
     * @param adUnitId internal error ad unit id
     * @return AdError with internal error ad unit id
     */
    public AdError innerAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    /**
     * Append line item parameters
     * @param lineItemParams line item parameters
     * @return AdError with inner error line item parameters
     */
    public AdError innerLineItemParams(String lineItemParams) {
        this.lineItemParams = lineItemParams;
        return this;
    }

    @Override
    public String toString() {
        // Here the inner message is added only when non-empty, so that same error shows "No Fill"
        // with no suffix.
        return "ErrorCode is [" + errorCode + "], " +
                "Message is [" + message + (TextUtils.isEmpty(innerMessage) ? "" : "_" + innerMessage) + "]\n" +
                "AdUnit is [name: " + adUnitName + ", id: " + adUnitId + "]\n" +
                "Network is [" + network.toString() + "], " +
                "ErrorCode is [" + networkErrorCode + "], " +
                "Message is [" + networkMessage + "]\n" +
                "LineItem is [" + lineItemParams + "]";
    }

    /**
     * Maps each code to its label; any other value gives "Unknown", though the private constructor
     * is reached only from the factories.
     */
    private String describeCode(int code) {
        String s;
        switch (code) {
            case ERROR_CODE_NO_FILL:
                s = "No Fill";
                break;
            case ERROR_CODE_INVALID_REQUEST:
                s = "Invalid Request";
                break;
            case ERROR_CODE_NETWORK_ERROR:
                s = "Network Error";
                break;
            case ERROR_CODE_TIMEOUT:
                s = "Timeout";
                break;
            case ERROR_CODE_INTERNAL_ERROR:
                s = "Internal Error";
                break;
            default:
                s = "Unknown";
                break;
        }
        return s;
    }
}
