/*
 * Supplies the activity_guide layout to BaseActivity and does no further setup in baseInit.
 */
package com.ixrolia.uniplugin_paactive.pafacedetector.activity;

import android.os.Bundle;

import com.ixrolia.uniplugin_paactive.R;

/**
 * 使用指南
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void baseInit(Bundle savedInstanceState) {
    }
}
