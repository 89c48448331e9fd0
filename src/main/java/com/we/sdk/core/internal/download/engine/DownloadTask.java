package com.we.sdk.core.internal.download.engine;

import android.net.Uri;

/**
 * One download: its id, source URL, the caller's callback and the file it is written to.
 */
public interface DownloadTask {
	int getId();

	Uri getUrl();

	Object getCallback();

	Uri getDestinationUri();
}
