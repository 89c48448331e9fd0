package com.we.sdk.core.internal.download.engine;

/**
 * The queue of download tasks, run by a given number of threads.
 */
public class DownloadQueue {
	private final int threadCount;

	public DownloadQueue(int threadCount) {
		this.threadCount = threadCount;
	}
}
