/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.sf.flat.support.utils;

import android.util.Log;

public class LogHelper {
    public static void log(String msg) {
        Log.d("XGame", msg);
    }
}
