/*
 * Holds common result fields; ResponseHandler fills code and version from the reply body.
 */
package com.we.sdk.core.http;

public abstract class ResponseBase {

    /**
     * 结果码
     */
    public int code;

    /**
     * 版本
     */
    public int version;

}
