package com.taobao.weex.bridge;

/** Stand-in for the Weex host's handle on a JS callback. */
public interface JSCallback {
    void invoke(Object data);
}
