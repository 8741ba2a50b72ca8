package com.sf.flat.support.utils;

public class UIKit {
    /**
     * Runs r on the main thread.
     */
    public static void post(Runnable r) {
        XFramework.getMainHandler().post(r);
    }

    /**
     * Runs r on the main thread after delay ms.
     */
    public static void postDelayed(Runnable r, long delay) {
        XFramework.getMainHandler().postDelayed(r, delay);
    }
}
