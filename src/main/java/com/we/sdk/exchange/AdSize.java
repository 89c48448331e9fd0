package com.we.sdk.exchange;

/**
 * Banner sizes the exchange is asked for, in dp.
 */
public enum AdSize {
    Banner_300_250(300, 250),
    Banner_320_50(320, 50);

    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
