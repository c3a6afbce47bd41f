package com.taobao.weex;

import android.app.Application;

/**
 * Stand-in for the Weex host's environment (weex_sdk is served by no registry): only the cache dir
 * that the plug-in asks for, which is the application's own, given by whoever plays the host.
 */
public class WXEnvironment {

    private static Application sApplication;

    public static void setApplication(Application application) {
        sApplication = application;
    }

    public static String getCacheDir() {
        return sApplication.getCacheDir().getPath();
    }
}
