/*
 * Opens the GET connection a video download reads from, with timeouts and redirects followed.
 */
package com.we.sdk.exchange.inner.vast.cache;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnector {
    private static final int TIMEOUT_MS = 10000;

    public static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setInstanceFollowRedirects(true);
        return connection;
    }
}
