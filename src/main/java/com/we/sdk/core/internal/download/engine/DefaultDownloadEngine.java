/*
 * The DownloadEngine implementation; it declares no members of its own.
 */
package com.we.sdk.core.internal.download.engine;

public class DefaultDownloadEngine implements DownloadEngine {
}
