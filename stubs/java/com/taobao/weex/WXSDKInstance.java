package com.taobao.weex;

import android.content.Context;

/**
 * Stand-in for the Weex host's page instance (weex_sdk is served by no registry): it only hands the
 * plug-in the context it runs in. Whoever plays the host creates it and sets it on the module.
 */
public class WXSDKInstance {

    private final Context mContext;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
