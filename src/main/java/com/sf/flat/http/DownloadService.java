/*
 * Downloads a URL to a file on its own thread, reporting Started, Progress, Finished or Error to
 * the listener through the definition's handler. createTask rejects non-http(s) URLs; the task can
 * resume a partial file with a Range request and appends when the server answers 206.
 */
package com.sf.flat.http;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService {

    /**
     * Returns null when the url is not http or https. With start, downloads on a background thread.
     */
    public IDownloadTask createTask(DownloadTaskDefinition definition, boolean start) {
        if (definition.url == null || !definition.url.matches("(?i)https?://.+")) {
            return null;
        }
        DownloadTask task = new DownloadTask(definition);
        if (start) {
            new Thread(task, "download").start();
        }
        return task;
    }

    private static class DownloadTask implements IDownloadTask, Runnable {
        private final DownloadTaskDefinition definition;
        /**
         * Written on the download thread and read from others, hence volatile.
         */
        private volatile DownloadTaskStatus status;

        DownloadTask(DownloadTaskDefinition definition) {
            this.definition = definition;
        }

        @Override
        public DownloadTaskStatus getStatus() {
            return status;
        }

        private void report(DownloadTaskStatus status, Object result) {
            this.status = status;
            // Status is set at once but the listener runs later on the handler's thread, so
            // getStatus can run ahead of it.
            definition.handler.post(() -> definition.listener.onStatusChanged(this, status, result));
        }

        @Override
        public void run() {
            report(DownloadTaskStatus.Started, null);
            HttpURLConnection conn = null;
            try {
                boolean resume = Boolean.TRUE.equals(definition.parameters.get("@RESUME"));
                // Resume starts from the bytes already on disk, e.g. 5, or from 0.
                long done = resume && definition.file.isFile() ? definition.file.length() : 0;
                conn = (HttpURLConnection) new URL(definition.url).openConnection();
                if (done > 0) {
                    conn.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = conn.getResponseCode();
                // Only with bytes kept does 416 count as done; without them it falls through to
                // the error below.
                if (code == 416 && done > 0) {
                    // The partial file is already whole.
                    report(DownloadTaskStatus.Finished, definition.file);
                    return;
                }
                // 206 honours the range and appends; 200 sends the whole body, so done resets and
                // the file is rewritten.
                boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                if (code != HttpURLConnection.HTTP_OK && !append) {
                    throw new IOException("HTTP " + code + " for " + definition.url);
                }
                if (!append) {
                    done = 0;
                }
                long length = conn.getContentLengthLong();
                // E.g. 5 bytes kept plus 11 sent gives 16; an unknown length gives -1 and no
                // progress reports.
                long total = length < 0 ? -1 : done + length;
                definition.file.getParentFile().mkdirs();
                try (InputStream in = conn.getInputStream();
                     OutputStream out = new FileOutputStream(definition.file, append)) {
                    byte[] buffer = new byte[8192];
                    int percent = -1;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Reports only when the whole percent changes, e.g. 10000 of 100000 bytes
                        // reports 10 once.
                        int now = total > 0 ? (int) (done * 100 / total) : percent;
                        if (now != percent) {
                            percent = now;
                            report(DownloadTaskStatus.Progress, percent);
                        }
                    }
                }
                report(DownloadTaskStatus.Finished, definition.file);
            } catch (Exception e) {
                report(DownloadTaskStatus.Error, e);
            } finally {
                // Runs on every exit, including the 416 return.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
