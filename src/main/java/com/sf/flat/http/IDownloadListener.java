/*
 * Receives each status change of a download together with its result.
 */
package com.sf.flat.http;

public interface IDownloadListener {
    void onStatusChanged(IDownloadTask task, DownloadTaskStatus status, Object result);
}
