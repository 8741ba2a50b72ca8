package com.sf.flat.support.utils;

public class UIKit {
    /**
     * Runs r on the main thread.
     */
    public static void post(Runnable r) {
        XFramework.getMainHandler().post(r);
    }
}
