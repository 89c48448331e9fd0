/*
 * Holds a decoded server reply: the base code and version plus the HTTP headers and the typed
 * payload produced by a ResponseHandler. toString prints all four in one bracketed line.
 */
package com.we.sdk.core.http;

import java.util.Map;

public class Response<R> extends ResponseBase {
    /**
     * header
     */
    public Map<String, String> headers;

    /**
     * 返回业务数据
     */
    public R data;

    @Override
    public String toString() {
        String StartTag = "[ ";
        String EndTag = " ]";
        return StartTag +
                "code: " + this.code +
                ", v: " + this.version +
                ", header: " + this.headers +
                ", data: " + this.data +
                EndTag;
    }

}
