/*
 * Downloads an APK from a URL into an app-private download folder, names the file after the given
 * id, and then opens the system package installer on it. start uses the isRunning flag to refuse a
 * second run while one is active. download builds the target path, checks that it stays inside the
 * download folder, and hands a task to DownloadService. That task's callback runs on the main
 * handler and calls onSuccess or onError. onSuccess posts an install intent to the UI thread
 * through the main activity.
 */
package com.sf.flat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.sf.flat.http.DownloadService;
import com.sf.flat.http.DownloadTaskDefinition;
import com.sf.flat.http.DownloadTaskStatus;
import com.sf.flat.http.IDownloadTask;
import com.sf.flat.support.utils.IOUtils;
import com.sf.flat.support.utils.StringHelper;
import com.sf.flat.support.utils.UIKit;
import com.sf.flat.support.utils.XFramework;

import java.io.File;
import java.io.IOException;

public class HuiTuiHelper {
    private DownloadService downloadService = new DownloadService();
    private IDownloadTask downloadTask = null;
    /**
     * Single shared instance, so url, gid and isRunning are shared by every caller of get.
     */
    private static HuiTuiHelper huituiHelper = new HuiTuiHelper();
    public String url;
    public String gid;
    public int type;
    public boolean isRunning = false;

    public final static String BASEDIR = "xgamecenter";

    public static HuiTuiHelper get() {
        return huituiHelper;
    }

    public void start(String url, String gid) {
        if (isRunning)
            return;

        this.url = url;
        this.gid = gid;

        // isRunning is set only once the task has been created, so a failed download leaves it
        // false and a later start can retry.
        if (download(url)) {
            isRunning = true;
        }
    }

    private void onError() {
        isRunning = false;
    }

    private void onSuccess(File apkFile) {

        UIKit.post(() -> {
            Uri uri;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // From API 24 a FileProvider content URI with read permission is used; older versions
            // get a plain file URI.
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(MainActivity.getMainActivity(), "com.sf.mouse.and.fileProvider", apkFile);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                uri = Uri.fromFile(apkFile);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            }
            MainActivity.getMainActivity().startActivity(intent);
        });
        // Cleared straight after posting, before the installer has actually opened.
        isRunning = false;

    }

    private String getAppDataPath() {
        String savepath;
        // If the space check passes, files go under filesDir/xgamecenter/; otherwise they go under
        // the private directory returned by getDir.
        if (IOUtils.isAvailableSpaceSDCard(300)) {
            savepath = XFramework.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + BASEDIR + File.separator;
        } else {
            savepath = XFramework.getApplicationContext().getDir(BASEDIR, Context.MODE_PRIVATE).getAbsolutePath() + File.separator;
        }

        File file = new File(savepath);

        if (!file.exists()) {
            file.mkdirs();
        }

        return savepath;
    }

    private String getAPPDownLoadPath() {
        StringBuilder savePath = new StringBuilder();
        savePath.append(getAppDataPath());

        savePath.append("download");
        savePath.append(File.separator);

        File file = new File(savePath.toString());
        if (!file.exists()) {
            file.mkdirs();
        }

        return savePath.toString();
    }

    private String getAppPath() {
        StringBuilder savePath = new StringBuilder();
        savePath.append(getAPPDownLoadPath());
        // gid becomes the file name, so gid "42" gives .../download/42.apk. A gid containing
        // separators or ".." is caught by isInsideDir in download.
        savePath.append(gid + ".apk");
        return savePath.toString();
    }

    private boolean download(String url) {
        try {
            if (StringHelper.isEmptyContent(url)) {
                return false;
            }

            String fullpath = getAppPath();
            final File file = new File(fullpath);
            // Rejects a path that resolves outside the download folder, such as one from a gid of
            // "../x", before any file is written.
            if (!isInsideDir(file, new File(getAPPDownLoadPath()))) {
                onError();
                return false;
            }
            final DownloadTaskDefinition task = new DownloadTaskDefinition(url, file, (downloadTask, downloadTaskStatus, result) -> {
                // Started needs no action; Error and Canceled are read from the task itself rather
                // than from the status passed to the callback.
                if (downloadTaskStatus == DownloadTaskStatus.Started) {
                } else if (downloadTaskStatus == DownloadTaskStatus.Finished) {
                    onSuccess(file);
                } else if (downloadTask.getStatus() == DownloadTaskStatus.Error
                        || downloadTask.getStatus() == DownloadTaskStatus.Canceled) {
                    onError();
                }
            }, XFramework.getMainHandler());

            task.setParameter("@RESUME", true);

            downloadTask = downloadService.createTask(task, true);
            if (null == downloadTask) {
                onError();
                return false;
            }

            return true;

        } catch (Throwable e) {
            onError();
            return false;
        }
    }

    private static boolean isInsideDir(File file, File dir) throws IOException {
        // The trailing separator stops a sibling folder such as "download2" from passing the
        // prefix check for "download".
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

}
