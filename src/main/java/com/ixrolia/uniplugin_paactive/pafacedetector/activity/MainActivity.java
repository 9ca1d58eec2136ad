/*
 * Entry screen. It asks for camera and storage permission at start, then launches the detect,
 * guide or setting screen and passes the save-YUV checkbox state along. The hasPermission flag
 * gates every launch: while it is false, a tap requests permission again and opens nothing. Taps
 * on the root view are recorded in a sliding window of COUNTS timestamps, and ten taps within
 * DURATION reveal the hidden text view.
 */
package com.ixrolia.uniplugin_paactive.pafacedetector.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrolia.uniplugin_paactive.R;
import com.ixrolia.uniplugin_paactive.pafacedetector.common.Constants;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Number of root-view taps needed to reveal tvHide, and the size of the timestamp window.
     */
    private static final int COUNTS = 10;
    /**
     * Window for those taps, in milliseconds (3000).
     */
    private static final long DURATION = 3 * 1000;
    /**
     * Uptime stamps of the last COUNTS root taps, oldest at index 0. Slots are 0 until the window
     * has filled.
     */
    long[] mHits = new long[COUNTS];

    private TextView tvHide;
    private ImageView setting;
    //权限申请结果
    private boolean hasPermission;
    /**
     * Mirrors the checkbox and is forwarded to the next screen under the "SaveYuv" key.
     */
    private boolean isSaveYuv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void baseInit(Bundle savedInstanceState) {
        initView();
    }

    private void initView() {

        RelativeLayout root_view = (RelativeLayout) findViewById(R.id.root_view);
        tvHide = (TextView) findViewById(R.id.tv_hide);
        Button btnStart = (Button) findViewById(R.id.btn_start);
        TextView tvGuide = (TextView) findViewById(R.id.tv_guide);
        CheckBox cbSaveYuv = (CheckBox) findViewById(R.id.cb_save_yuv);
        setting = (ImageView) findViewById(R.id.setting);

        root_view.setOnClickListener(this);
        tvHide.setOnClickListener(this);
        btnStart.setOnClickListener(this);
        tvGuide.setOnClickListener(this);
        setting.setOnClickListener(this);
        cbSaveYuv.setOnCheckedChangeListener(this);

        // The request starts as soon as the views are wired, so the result usually arrives before
        // the first button tap.
        requestPer();

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        isSaveYuv = isChecked;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.root_view) {
            //连续多次点击同一区域，在限定时间内
            showHide();
        } else if (v.getId() == R.id.tv_hide) {
            //点击隐藏，弹出的文字

        } else if (v.getId() == R.id.btn_start) {
            //开启人脸检测界面
            toNextActivity(FaceDetectActivity.class);
        } else if (v.getId() == R.id.tv_guide) {
            //开启跳转指南
            toNextActivity(GuideActivity.class);
        } else if (v.getId() == R.id.setting) {
            toNextActivity(SettingActivity.class);
        }
    }


    /**
     * 点击事件，用于初始化显示隐藏区域
     */
    private void showHide() {

        // Shifts every stamp one slot left and drops the oldest. After the write below, slot 0
        // holds the tap nine taps before the current one.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);

        mHits[mHits.length - 1] = SystemClock.uptimeMillis();

        // Example: taps at 0, 300, …, 2700 ms. On the tenth tap (2700), slot 0 holds 0, and 0 >=
        // 2700 - 3000, so the view is revealed. With fewer than ten taps, slot 0 is still 0 and
        // the check depends on uptime.
        if (mHits[0] >= SystemClock.uptimeMillis() - DURATION) {
            showShortToast("可以点击右上角进入调试模式");
            tvHide.setVisibility(View.VISIBLE);
        }

    }

    private void toNextActivity(Class<? extends BaseActivity> cls) {
        // Without permission no screen opens; the request is made again instead.
        if (hasPermission) {

            //先创建文件夹
            File file = new File(Constants.FILE_DIR);
            // Makes sure Constants.FILE_DIR and its parent directories exist before a screen that
            // writes files is opened.
            if (!file.exists()) {
                file.mkdirs();
            }

            Bundle bundle = new Bundle();
            bundle.putBoolean("SaveYuv", isSaveYuv);

            openActivity(cls, bundle);
        } else {
            requestPer();
        }
    }

    /**
     * 请求权限
     */
    private void requestPer() {
        // Below Android 6.0 (API 23), permissions are granted at install time, so no runtime
        // request is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            hasPermission = true;
            return;
        }
        // The callbacks set hasPermission asynchronously. Until one fires, the flag keeps its last
        // value, which is false on a new screen.
        AndPermission.with(this)
                .permission(
                        "android.permission.CAMERA",
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                )
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        hasPermission = true;
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(@NonNull List<String> permissions) {
                        // A denial also resets the flag, so the next launch attempt requests
                        // permission again.
                        hasPermission = false;
                        showShortToast("请先赋予权限");
                    }
                })
                .start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
