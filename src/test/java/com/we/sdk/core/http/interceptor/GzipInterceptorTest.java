/*
 * Puts GzipInterceptor ahead of a second interceptor that answers every call itself with a gzip
 * body, Content-Encoding gzip and no Content-Type, so no network is used. The caller must read the
 * plain JSON, which shows GzipInterceptor decompresses the reply.
 */
package com.we.sdk.core.http.interceptor;

import static org.junit.Assert.assertEquals;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import org.junit.Test;

public class GzipInterceptorTest {

    @Test
    public void gzipReplyWithoutContentTypeIsReadDecompressed() throws Exception {
        final Buffer gzipped = new Buffer();
        // Closing the GzipSink writes the gzip trailer into the buffer; the body would be an
        // incomplete stream before that.
        try (BufferedSink sink = Okio.buffer(new GzipSink(gzipped))) {
            sink.writeUtf8("{\"code\":200}");
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new GzipInterceptor())
                // the server's reply: gzip-encoded, with no Content-Type
                .addInterceptor(chain -> new Response.Builder()
                        .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .header("Content-Encoding", "gzip")
                        .body(ResponseBody.create(null, gzipped.size(), gzipped)).build())
                .build();
        // The host is never contacted, because the last interceptor answers without calling
        // proceed.
        Request request = new Request.Builder().url("http://127.0.0.1/v2/ska/medc/").build();
        try (Response response = client.newCall(request).execute()) {
            assertEquals("{\"code\":200}", response.body().string());
        }
    }
}
