package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

/**
 * Stand-in for the Weex module base class (weex_sdk is served by no registry): the host sets the
 * instance that the module runs in.
 */
public abstract class WXModule {

    public WXSDKInstance mWXSDKInstance;
}
