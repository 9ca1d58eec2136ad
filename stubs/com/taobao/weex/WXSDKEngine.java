package com.taobao.weex;

import android.content.Intent;

/**
 * Stand-in for the uni-app / Weex host's engine: only the module base class that the project extends.
 */
public class WXSDKEngine {

    public abstract static class DestroyableModule {
        /** Set by the host to the page instance that created this module. */
        public WXSDKInstance mWXSDKInstance;

        public abstract void destroy();

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }
    }
}
