/*
 * Writes named log files into one directory and keeps it under a size and a count limit, removing
 * the oldest files first. A name that is no plain file name (the track log's names are whole URLs)
 * is hashed. The static configure/write serve the failed-track log that RetryInterceptor writes and
 * TrackFileStore reads; CrashLogWriter keeps its own instance for crash reports.
 */
package com.we.sdk.core.http2.log;

import android.content.Context;

import com.we.sdk.core.cache.keygen.Md5KeyGenerator;
import com.we.sdk.core.http.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LogFileWriter {
	private static LogFileWriter trackLog;

	private final File dir;
	private final long maxBytes;
	private final int maxFiles;

	public LogFileWriter(File dir, long maxBytes, int maxFiles) {
		this.dir = dir;
		this.maxBytes = maxBytes;
		this.maxFiles = maxFiles;
	}

	public static void configure(Context context, long maxBytes, int maxFiles) {
		trackLog = new LogFileWriter(new File(context.getFilesDir(), "wemob-track"), maxBytes, maxFiles);
	}

	public static void write(InputStream input, String name) throws IOException {
		if (trackLog != null) {
			trackLog.save(input, name);
		}
	}

	public static LogFileWriter getTrackLog() {
		return trackLog;
	}

	/**
	 * The files a writer holds, oldest first; empty for a writer not set up yet.
	 */
	public static List<File> listFiles(LogFileWriter writer) {
		List<File> files = new ArrayList<>();
		File[] found = writer == null ? null : writer.dir.listFiles();
		if (found != null) {
			files.addAll(Arrays.asList(found));
			Collections.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					return Long.compare(a.lastModified(), b.lastModified());
				}
			});
		}
		return files;
	}

	public synchronized void save(InputStream input, String name) throws IOException {
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cannot create " + dir);
		}
		File file = new File(dir, name.matches("[\\w.-]{1,100}") ? name : new Md5KeyGenerator().createKey(name));
		OutputStream output = new FileOutputStream(file);
		try {
			HttpUtils.copyStream(input, output);
		} finally {
			output.close();
		}
		List<File> files = listFiles(this);
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		int count = files.size();
		for (File f : files) {
			if (count <= maxFiles && total <= maxBytes) {
				break;
			}
			if (!f.equals(file)) {
				total -= f.length();
				f.delete();
				count--;
			}
		}
	}
}
