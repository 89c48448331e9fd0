/*
 * Layout categories of a feed ad; Feed.getType falls back to UNKNOWN.
 */
package com.we.sdk.core.api.ad.feedlist;

public enum FeedType {
    LARGE_IMAGE, SMALL_IMAGE, SMALL_IMAGE_VERTICAL, GROUP_IMAGE, VIDEO, UNKNOWN
}
