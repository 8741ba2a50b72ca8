package com.sf.flat.http;

public enum DownloadTaskStatus {
    Started,
    /**
     * The result is the percent done, an Integer.
     */
    Progress,
    Finished,
    Error,
    Canceled
}
