/*
 * Singleton that receives download task events and relays them to each task's DownloadCallback.
 * init builds the URL-keyed task map, a DownloadQueue and a fresh engine once, using the
 * application context. Completion and failure drop the task's URL entry before notifying; progress
 * leaves it in place. init must run before any event arrives, since tasks stays null until then.
 */
package com.we.sdk.core.download;

import android.content.Context;

import com.we.sdk.core.internal.download.engine.DefaultDownloadEngine;
import com.we.sdk.core.internal.download.engine.DownloadEngine;
import com.we.sdk.core.internal.download.engine.DownloadQueue;
import com.we.sdk.core.internal.download.engine.DownloadTask;
import com.we.sdk.core.internal.download.engine.DownloadTaskListener;
import com.we.sdk.core.api.utils.LogUtil;

import java.util.HashMap;

public class DownloadManager implements DownloadTaskListener {
	private static DownloadManager instance;
	private Context context;
	private DownloadEngine downloader = new DefaultDownloadEngine();

	private boolean initialized = false;
	private DownloadQueue queue;
	private HashMap<String, Integer> tasks;

	private DownloadManager() {

	}

	/**
	 * Lazily creates the single instance on first call; later calls return that same object.
	 */
	public static DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public void init(Context context) {
		// Later calls are ignored, so the first caller's context is the one kept.
		if (!initialized) {
			// The application context outlives any Activity that calls init.
			this.context = context.getApplicationContext();

			tasks = new HashMap<String, Integer>();
			queue = new DownloadQueue(8);
			downloader = new DefaultDownloadEngine();

			initialized = true;
		}
	}

	@Override
	public void onDownloadComplete(DownloadTask task) {
		LogUtil.d("DM", "onDownloadComplete id: " + task.getId() + ", tasksHash:" + tasks.size());
		// Removing by the URL string frees that key once the task ends.
		tasks.remove(task.getUrl().toString());
		LogUtil.d("DM", "onDownloadComplete after clear tasksHash:" + tasks.size());
		// The cast and callback run inside try, so a callback of the wrong type or one that throws
		// only prints a trace.
		try {
			DownloadCallback callback = (DownloadCallback) task.getCallback();
			if (callback != null) {
				callback.onComplete(task.getDestinationUri());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onDownloadFailed(DownloadTask task, int errorCode, String errorMsg) {
		LogUtil.d("DM", "onDownloadFailed id: " + task.getId() + " Failed: ErrorCode "
				+ errorCode + ", " + errorMsg + ", tasksHash:" + tasks.size());
		tasks.remove(task.getUrl().toString());
		LogUtil.d("DM", "onDownloadFailed after clear tasksHash:" + tasks.size());
		try {
			DownloadCallback callback = (DownloadCallback) task.getCallback();
			if (callback != null) {
				callback.onError(errorCode, errorMsg);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onProgress(DownloadTask task, long currentSize, long totalSize, int progress) {
		LogUtil.d("DM", "onProgress id: " + task.getId() + ", progress:" + progress + ", path" + task.getDestinationUri());
		try {
			DownloadCallback callback = (DownloadCallback) task.getCallback();
			if (callback != null) {
				callback.onProgress(currentSize, totalSize, progress);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
