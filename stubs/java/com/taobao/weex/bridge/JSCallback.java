package com.taobao.weex.bridge;

/**
 * Stand-in for the Weex bridge's JS callback (weex_sdk is served by no registry): invoke sends the
 * last answer, invokeAndKeepAlive one of several.
 */
public interface JSCallback {

    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
