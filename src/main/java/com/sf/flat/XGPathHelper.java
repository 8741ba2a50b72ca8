package com.sf.flat;

import android.content.Context;

import com.sf.flat.support.utils.FileUtils;
import com.sf.flat.support.utils.XFramework;

import java.io.File;

/**
 * The app's own data paths, under its private xgamecenter dir.
 */
public class XGPathHelper {

    public static String getDownLoadPath() {
        return getPath("download");
    }

    public static String getDocumentPath() {
        return getPath("document");
    }

    private static String getPath(String name) {
        File dir = new File(XFramework.getApplicationContext().getDir(HuiTuiHelper.BASEDIR, Context.MODE_PRIVATE), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Removes both folders and the JSlocalStorage preferences that hold the page's local storage.
     */
    public static void clearAll(Context context) {
        FileUtils.deleteAll(new File(getDownLoadPath()));
        FileUtils.deleteAll(new File(getDocumentPath()));
        context.getSharedPreferences("JSlocalStorage", Context.MODE_PRIVATE).edit().clear().commit();
    }
}
