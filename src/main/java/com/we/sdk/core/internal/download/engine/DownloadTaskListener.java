/*
 * Callbacks for one DownloadTask: it completed, failed with a code and message, or progressed by
 * size.
 */
package com.we.sdk.core.internal.download.engine;

public interface DownloadTaskListener {
	void onDownloadComplete(DownloadTask task);

	void onDownloadFailed(DownloadTask task, int errorCode, String errorMsg);

	void onProgress(DownloadTask task, long currentSize, long totalSize, int progress);
}
