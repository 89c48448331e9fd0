/*
 * Retries failing requests whose URL contains "track". After the first attempt, up to maxRetries
 * more attempts run while there is no response or a non-2xx one, each after sleeping retryInterval
 * milliseconds. Other URLs get exactly one attempt. A track URL still failing after every retry is
 * handed to LogFileWriter. The last response is returned even if unsuccessful, and the last
 * IOException is rethrown only when no response exists.
 */
package com.we.sdk.core.http.interceptor;

import com.we.sdk.core.http2.log.LogFileWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor{

    private int maxRetries;//最大重试次数
    private long retryInterval;//重试的间隔

    public RetryInterceptor(Builder builder) {
        this.maxRetries = builder.maxRetries;
        this.retryInterval = builder.retryInterval;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        IOException error = null;
        try {
            response=proceed(chain,request);
        } catch (IOException e) {
            error = e;
        }
        int retryNum = 0;
        String url = request.url().toString();
        // This is a substring match on the whole URL, so a host or query containing "track" also
        // qualifies.
        if (!url.contains("track")) {
            if (error != null) throw error;
            return response;
        }
        // With the defaults of 3 retries and 1000 ms, a request that keeps failing makes four
        // attempts and sleeps 3000 ms in total on the calling thread.
        while ((response ==null || !response.isSuccessful()) && retryNum < maxRetries) {
            long interval = getRetryInterval();
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // Restores the interrupt flag and reports the interruption as an I/O failure,
                // which ends the retries.
                throw new InterruptedIOException();
            }
            retryNum++;
            // OkHttp refuses a new try while the failed response is still open
            if (response != null) {
                response.close();
                response = null;
            }
            try {
                response = proceed(chain, request);
            } catch (IOException e) {
                error = e;
            }
        }
        //如果最后还是失败，且尝试达到最大次数，则本地保存请求url
        if ((response == null || !response.isSuccessful()) && retryNum == maxRetries) {
            try {
                // Write failures are ignored, so recording never changes what the caller receives.
                LogFileWriter.write(new ByteArrayInputStream(url.getBytes("UTF-8")), url);
            } catch (Exception e) {

            }
        }
        // a network error on the last try reaches the caller as it came
        if (response == null) throw error;
        return response;
    }

    private Response proceed(Chain chain, Request request) throws IOException {
        return chain.proceed(request);
    }

    public long getRetryInterval() {
        return retryInterval;
    }

    public static final class Builder {

        private int maxRetries = 3;
        private long retryInterval = 1000L;

        /**
         * Rejects negatives and a null unit, converts to milliseconds, and rejects results above
         * Integer.MAX_VALUE or a positive value that truncates to 0. For example, 120 SECONDS
         * gives 120000, while 500 MICROSECONDS is too small.
         */
        private int toMillisChecked(String name, long value, TimeUnit unit) {
            if (value < 0) {
                throw new IllegalArgumentException(name + " < 0");
            }
            if (unit == null) {
                throw new NullPointerException("unit == null");
            }
            long millis = unit.toMillis(value);
            if (millis > Integer.MAX_VALUE) {
                throw new IllegalArgumentException(name + " too large.");
            } else if (millis == 0 && value > 0) {
                throw new IllegalArgumentException(name + " too small.");
            }
            return (int) millis;
        }

        /**
         * The count is not validated, and a negative count disables both retries and the failure
         * record.
         */
        public Builder setMaxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public Builder setRetryInterval(long interval, TimeUnit timeUnit) {
            this.retryInterval = toMillisChecked("retryInterval", interval, timeUnit);
            return this;
        }

        public RetryInterceptor build() {
            return new RetryInterceptor(this);
        }
    }}
