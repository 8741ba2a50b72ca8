package com.sf.flat.support.utils;

import android.os.Environment;
import android.os.StatFs;

public class IOUtils {
    /**
     * External storage is mounted and has at least mb MB free.
     */
    public static boolean isAvailableSpaceSDCard(int mb) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() >= mb * 1024L * 1024L;
    }
}
