/*
 * Callback interface reporting a download's errors, byte progress and finished file Uri.
 */
package com.we.sdk.core.download;

import android.net.Uri;

public interface DownloadCallback {
	void onError(int errorCode, String msg);

	void onProgress(long currentBytes, long totalBytes, int progress);

	void onComplete(Uri fileUri);
}
