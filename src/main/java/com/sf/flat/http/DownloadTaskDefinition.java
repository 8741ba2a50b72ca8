package com.sf.flat.http;

import android.os.Handler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadTaskDefinition {
    final String url;
    final File file;
    final IDownloadListener listener;
    final Handler handler;
    final Map<String, Object> parameters = new HashMap<>();

    /**
     * The listener hears every status through handler.
     */
    public DownloadTaskDefinition(String url, File file, IDownloadListener listener, Handler handler) {
        this.url = url;
        this.file = file;
        this.listener = listener;
        this.handler = handler;
    }

    /**
     * "@RESUME" true continues a partial file with an HTTP Range request.
     */
    public void setParameter(String name, Object value) {
        parameters.put(name, value);
    }
}
