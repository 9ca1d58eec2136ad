package com.pingan.ai.auth.manager;

import android.content.Context;

/**
 * Stand-in for the face SDK's licence server, which can't be had here: it always refuses, whatever
 * URL, app id or key it is given.
 */
public class PaLicenseManager {
    /** The error code of every refusal. */
    public static final int ERROR_REFUSED = -1;
    private static final PaLicenseManager INSTANCE = new PaLicenseManager();

    public static PaLicenseManager getInstance() {
        return INSTANCE;
    }

    public PaLicenseManager setURL(String url) {
        return this;
    }

    public PaLicenseManager setAppId(String appId) {
        return this;
    }

    public PaLicenseManager setAppKey(String appKey) {
        return this;
    }

    public void initAuthority(Context context, InitListener listener) {
        listener.onInitFailed(ERROR_REFUSED);
    }

    public interface InitListener {
        void onInitSuccess(String msg);

        void onInitFailed(int errCode);
    }
}
