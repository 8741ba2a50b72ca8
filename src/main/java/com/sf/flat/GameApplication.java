/*
 * Registers the application context with XFramework as soon as the app process starts.
 */
package com.sf.flat;

import android.app.Application;

import com.sf.flat.support.utils.XFramework;

public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        XFramework.setApplicationContext(this);
    }
}
