/*
 * Holds the application context set at startup; getMainHandler builds a new Handler on the main
 * looper at each call.
 */
package com.sf.flat.support.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 全局上下文
 */
public class XFramework {
    private static Context applicationContext;

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
