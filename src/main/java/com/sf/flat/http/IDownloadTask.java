/*
 * A download as seen by callers: only its latest status.
 */
package com.sf.flat.http;

public interface IDownloadTask {
    DownloadTaskStatus getStatus();
}
