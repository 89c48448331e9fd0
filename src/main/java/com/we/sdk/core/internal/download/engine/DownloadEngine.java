package com.we.sdk.core.internal.download.engine;

/**
 * The engine DownloadManager downloads with.
 */
public interface DownloadEngine {
}
