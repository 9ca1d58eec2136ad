/*
 * Runs a camera liveness check, sends the captured face to a server for a bio check and an
 * identity comparison, and returns the outcome to the calling activity with setResult. On startup
 * it reads the caller's extras and builds the views. It starts the licence and detector setup on a
 * worker thread while the camera preview is built on the UI thread. Each onResume opens the camera
 * and, after a 500 ms delay, starts detection with a 15-second countdown. Detector callbacks drive
 * the tips, sounds, animations and timer; a completed check has its frames turned into bitmaps,
 * saved, compressed and sent through request, onBio and idCompare to finishBack. The flags
 * isInitSuccess, cameraCanUse and isErrorShowing are shared across these callbacks and decide
 * whether frames are fed, detection starts, or teardown touches the detector and camera.
 */
package com.ixrolia.uniplugin_paactive.pafacedetector.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrolia.uniplugin_paactive.R;
import com.ixrolia.uniplugin_paactive.pafacedetector.App;
import com.ixrolia.uniplugin_paactive.pafacedetector.cameraview.impl.PreviewCallback;
import com.ixrolia.uniplugin_paactive.pafacedetector.cameraview.surfaceview.CameraSurfaceView;
import com.ixrolia.uniplugin_paactive.pafacedetector.common.Constants;
import com.ixrolia.uniplugin_paactive.pafacedetector.common.Tips;
import com.ixrolia.uniplugin_paactive.pafacedetector.dialog.TimeOutDialog;
import com.ixrolia.uniplugin_paactive.pafacedetector.dialog.TipDialog;
import com.ixrolia.uniplugin_paactive.pafacedetector.utils.BitmapUtil;
import com.ixrolia.uniplugin_paactive.pafacedetector.utils.FileSizeUtil;
import com.ixrolia.uniplugin_paactive.pafacedetector.utils.FileUtil;
import com.ixrolia.uniplugin_paactive.pafacedetector.utils.SoundPlayUtils;
import com.ixrolia.uniplugin_paactive.request.biap.Biap;
import com.ixrolia.uniplugin_paactive.request.biap.data.impl.OnFaceBioListener;
import com.ixrolia.uniplugin_paactive.request.biap.data.impl.OnIdCompareListener;
import com.lzy.okgo.OkGo;
import com.pingan.ai.auth.manager.PaLicenseManager;
import com.pingan.ai.face.control.LiveFaceConfig;
import com.pingan.ai.face.entity.PaFaceDetectFrame;
import com.pingan.ai.face.manager.PaFaceDetectorManager;
import com.pingan.ai.face.manager.impl.OnPaFaceDetectorListener;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Receives raw camera frames through PreviewCallback and the server bio result through
 * OnFaceBioListener. Most fields are written by one callback and read by a later one, so the order
 * of the detection, saving and request steps matters.
 */
public class FaceDetectActivity extends BaseActivity implements View.OnClickListener, PreviewCallback, OnFaceBioListener {
    private String userName;
    private String userId;
    /**
     * Motion names supplied by the caller and mapped to detector codes in startFaceDetect; a null
     * or empty list means a single head motion.
     */
    private ArrayList<String> action;
    private String title;
    /**
     * Output directory for the saved images; null or empty falls back to Constants.FILE_DIR in
     * BitmapTask.
     */
    private String savePath;
    private String subTitle;
    private ImageView ivBack;
    private TextView tvTime;
    private TextView tvBlinkTime;
    private TextView tvSubtitle;
    private TextView tvTitle;
    private FrameLayout frameLayout;
    private ProgressBar pb;
    private ImageView animal, ivFaceBg;
    private CameraSurfaceView cameraSurfaceView;
    /**
     * Reassigned from openCamera on every onResume; it gates frame feeding, onPause cleanup and
     * camera release in onDestroy.
     */
    private boolean cameraCanUse;
    /**
     * Incremented for every delivered frame, including frames dropped before detection starts, and
     * passed to the detector as the frame index.
     */
    private int previewCount = 0;
    private PaFaceDetectorManager detector;
    /**
     * Written from the licence callback and read by onPreviewFrame, onResume, onPause and
     * onDestroy; while false, frames are ignored and the detector is never stopped or released.
     */
    private boolean isInitSuccess = false;
    private TipDialog tipDialog;
    /**
     * finishFrame is set only by a completion of type 1022; each motion frame is set only when its
     * motion finishes with a non-null frame.
     */
    private PaFaceDetectFrame finishFrame, headFrame, eyeFrame, mouthFrame,leftHeadFrame , rightHeadFrame;
    private Bitmap bitmap, headBitmap, eyeBitmap, mouthBitmap,leftHeadBitmap,rightHeadBitmap;
    /**
     * Strings that finishBack reports: txcc is the fixed size text, rlzb and rlkg are the face
     * rectangle's position and size, txld and txmh are brightness and blurness, htfs is the bio
     * score, and txdx is the saved file size.
     */
    private String filePath, fileName, fileSize, absolutePath, txcc, rlzb, rlkg, txld, txmh, htfs, txdx;
    /**
     * bytes come from the main bitmap and go to the bio request; compressBytes are read from the
     * compressed file, or equal bytes when compression fails, and go to idCompare.
     */
    private byte[] bytes, compressBytes;
    /**
     * Identity comparison score and its three thresholds, kept as strings for the result intent.
     */
    private String mCompareScore, mThresScore5, mThresScore4, mThresScore3;
    /**
     * True from when the failure dialog is shown until one of its buttons is pressed; the delayed
     * start in onResume checks it.
     */
    private boolean isErrorShowing;
    private Biap biap;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run there;
     * it carries only the delayed start from onResume.
     */
    private final Handler handler = new Handler();

    /**
     * Dialog type codes for TimeOutDialog; the countdown timeout passes FACE_DETECT_TIME_OUT,
     * while other failures in this class pass the literal 2.
     */
    private static final int FACE_DETECT_TIME_OUT = 0;
    private static final int FACE_DETECT_UNALIVE = 1;
    private static final int FACE_DETECT_ILLEGAL_FACE = -2;
    private static final int FACE_DETECT_MULTI_FACE = -3;
    private static final int FACE_DETECT_NO_FACE = -1;
    private static final int FACE_DETECT_EYE_COVERED = -4;

    static {
        // Loaded once, when the class is initialised and before any instance exists; if the
        // library is absent, class initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("face_detect");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_detect;
    }

    @Override
    protected void baseInit(Bundle savedInstanceState) {
        // Any extra the caller leaves out arrives as null, and initView needs title and subTitle,
        // so the extras are read before it runs.
        Intent intent = getIntent();
        userName = intent.getStringExtra("userName");
        userId = intent.getStringExtra("userId");
        title = intent.getStringExtra("title");
        subTitle = intent.getStringExtra("subTitle");
        action = intent.getStringArrayListExtra("action");
        savePath = intent.getStringExtra("savePath");

        initView();
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvBlinkTime = (TextView) findViewById(R.id.tv_blink_time);
        tvSubtitle = (TextView) findViewById(R.id.tv_subtitle);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivFaceBg = (ImageView) findViewById(R.id.iv_bg_face);
        // Needs ivFaceBg to be bound already, because it rewrites that view's layout params.
        setImgSize();
        frameLayout = (FrameLayout) findViewById(R.id.fl_preview);
        pb = (ProgressBar) findViewById(R.id.pb);
        animal = (ImageView) findViewById(R.id.animal);

        ivBack.setOnClickListener(this);
        tvSubtitle.setText(subTitle);
        tvTitle.setText(title);

        // Setup runs off the UI thread, so the preview can be built before the licence answers;
        // detection cannot begin until the callback sets isInitSuccess.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initDetector();
            }
        }).start();
        initPreviewView(frameLayout);
    }

    private void setImgSize() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        int windowWidth = outMetrics.widthPixels;

        ViewGroup.LayoutParams lp = ivFaceBg.getLayoutParams();
        lp.width = windowWidth;
        // Keeps the background image at a 1080:888 ratio to the screen width; a 720-pixel width
        // gives 720 * 888 / 1080 = 592. Multiplying before dividing keeps integer precision.
        lp.height = windowWidth * 888 / 1080;
        ivFaceBg.setLayoutParams(lp);
    }

    /**
     * Configures the licence manager with the URL and the app id and key from manifest meta-data.
     * Only the success callback sets up the detector and registers the listener. A failure only
     * logs, so isInitSuccess stays false and onResume shows the initialisation error dialog.
     */
    private void initDetector() {
        detector = PaFaceDetectorManager.getInstance();

        PaLicenseManager.getInstance()
                .setURL(Constants.AUTH_URL).setAppId(getMateData("PINGAN_AUTH_APPID"))
                .setAppKey(getMateData("PINGAN_AUTH_APPKEY"))
                .initAuthority(getApplicationContext(), new PaLicenseManager.InitListener() {
                    @Override
                    public void onInitSuccess(String msg) {
                        isInitSuccess = true;
                        detector.setLoggerEnable(true);
                        detector.setMultiMode(PaFaceDetectorManager.CHANGE_TRACKING_MODE);
                        // Overwrites the earlier true, so the flag ends up holding whatever
                        // initFaceDetector returns.
                        isInitSuccess = detector.initFaceDetector(App.getApplication());
                        LiveFaceConfig.setPA_Live_Switch(true);
                        // Without this registration, tips, motion and completion events never
                        // reach the activity.
                        detector.setOnFaceDetectorListener(onPaFaceDetectorListener);
                    }

                    @Override
                    public void onInitFailed(int errCode) {
                        Log.e("AUTH", "授权失败 code:" + errCode);
                    }
                });
    }

    /**
     * Reads a string from the application's manifest meta-data. Bundle.getString gives null for an
     * absent key; the empty string is returned only when the package lookup throws
     * NameNotFoundException.
     */
    private String getMateData(String metaKey) {
        String resultData;
        try {
            resultData = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA).metaData.getString(metaKey);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            resultData = "";
        }
        return resultData;
    }

    private void initPreviewView(FrameLayout frameLayout) {
        cameraSurfaceView = new CameraSurfaceView(this);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        // The preview is screen width wide and four thirds as tall; a 1080-pixel width gives 1080
        // * 4 / 3 = 1440.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(d.getWidth(), d.getWidth() * 4 / 3);
        cameraSurfaceView.initPreview(frameLayout, lp);
        cameraSurfaceView.setPreviewCallback(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each resource is released only if its setup succeeded: the detector after a successful
        // init, and the camera after the last openCamera returned true.
        if (isInitSuccess) {
            detector.release();
        }
        if (cameraCanUse) {
            cameraSurfaceView.release();
        }

        // Cancels outstanding OkGo network requests so that no reply arrives for a destroyed
        // activity.
        OkGo.getInstance().cancelAll();
    }

    @Override
    public void onPreviewFrame(byte[] data) {
        // Counted before the gate, so frame indices keep rising even while frames are ignored.
        previewCount++;
        if (!cameraCanUse || !isInitSuccess) {
            return;
        }
        // Camera mode, orientation, width and height go with each raw buffer so the detector can
        // interpret the bytes.
        detector.detectPreviewFrame(previewCount, data, cameraSurfaceView.getCameraMode(),
                cameraSurfaceView.getCameraOri(), cameraSurfaceView.getCameraWidth(),
                cameraSurfaceView.getCameraHeight());
    }

    private void toResultActivity() {
        pb.setVisibility(View.VISIBLE);
        // Runs on the thread-pool executor, not on AsyncTask's default serial executor.
        new BitmapTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * onPreExecute builds bitmaps on the UI thread, doInBackground writes the files, and
     * onPostExecute compresses the main image and starts the server request.
     */
    private class BitmapTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so every bitmap and fileName exist
            // before any file is written.
            initData();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Every image shares the millisecond timestamp in fileName as its prefix, and the
            // motion images add a suffix. finishBack returns only the main image path. They go
            // under the caller's savePath when it gives one.
            filePath = TextUtils.isEmpty(savePath) ? Constants.FILE_DIR : savePath;
            // Converted before the null check, so these bytes are taken whether or not the main
            // bitmap is null.
            bytes = BitmapUtil.bitmap2Bytes(bitmap);
            if (null != bitmap) {
                FileUtil.saveBitmap(bitmap, filePath, fileName + ".jpg");
            }

            if (null != eyeBitmap) {
                FileUtil.saveBitmap(eyeBitmap, filePath, fileName + "眨眼.jpg");
            }

            if (null != mouthBitmap) {
                FileUtil.saveBitmap(mouthBitmap, filePath, fileName + "张嘴.jpg");
            }

            if (null != headBitmap) {
                FileUtil.saveBitmap(headBitmap, filePath, fileName + "摇头.jpg");
            }

            if (null != leftHeadBitmap) {
                FileUtil.saveBitmap(leftHeadBitmap, filePath, fileName + "左摇头.jpg");
            }
            if (null != rightHeadBitmap) {
                FileUtil.saveBitmap(rightHeadBitmap, filePath, fileName + "右摇头.jpg");
            }

            // Measures the saved main file, which the later compression reads; txdx reports the
            // same value.
            fileSize = FileSizeUtil.getAutoFileOrFilesSize(filePath + File.separator + fileName + ".jpg");
            txdx = fileSize;
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Luban compresses the main image into Constants.FILE_COMPRESS_DIR. ignoreBy(80) sets
            // Luban's size threshold (in KB) below which it does not compress, and the filter
            // turns away empty paths and GIF files.
            Luban.with(FaceDetectActivity.this)
                    .load(filePath + File.separator + fileName + ".jpg")
                    .ignoreBy(80)
                    .setTargetDir(Constants.FILE_COMPRESS_DIR)
                    .filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                        }
                    })
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            // The compressed file is read back into compressBytes, which idCompare
                            // later sends.
                            absolutePath = file.getAbsolutePath();
                            compressBytes = BitmapUtil.file2byte(absolutePath);
                            request();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Falls back to the uncompressed bytes, so the request still runs
                            // whether or not compression succeeds.
                            compressBytes = bytes;
                            request();
                        }
                    }).launch();
        }
    }

    private void showErrorDialog(int type, String description) {
        // Stopping the detector, clearing the labels and cancelling the countdown before the
        // dialog appears keeps a timeout from firing behind the dialog.
        detector.stopFaceDetect();
        tvBlinkTime.setText("");
        tvTime.setText("0");
        timer.cancel();

        TimeOutDialog timeOutDialog = new TimeOutDialog(type, description);
        timeOutDialog.show(getFragmentManager(), null);
        isErrorShowing = true;
        // Exit returns result code 1111 with "back", the same result as the back button.
        timeOutDialog.setOnExitClickListener(new TimeOutDialog.onExitClickListener() {
            @Override
            public void onExitClick() {
                isErrorShowing = false;
                Intent intent = new Intent();
                intent.putExtra("result", "back");
                setResult(1111, intent);
                finish();

            }
        });
        // Retry restarts the full countdown and a fresh detection round; any exception thrown
        // while starting is swallowed.
        timeOutDialog.setOnReDetectClickListener(new TimeOutDialog.onReDetectClickListener() {
            @Override
            public void onReDetectClick() {
                isErrorShowing = false;
                timer.start();
                try {
                    startFaceDetect();
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * A 15-second countdown with one-second ticks. Calling start again restarts the full 15
     * seconds, so each finished motion gives the next one a fresh window.
     */
    private CountDownTimer timer = new CountDownTimer(15000, 1000) {
        @Override
        public void onTick(long l) {
            // Shows whole seconds left, truncated; 14999 ms left shows 14.
            tvTime.setText(String.valueOf(l / 1000));
        }

        @Override
        public void onFinish() {
            // On expiry it collects the detector log, shows the timeout dialog, plays sound 16 and
            // swaps the animation for a static drawable.
            detector.collectLog();
            showErrorDialog(FACE_DETECT_TIME_OUT, "");
            SoundPlayUtils.play(16);
            animal.setBackground(getResources().getDrawable(R.drawable.normal));
        }
    };

    OnPaFaceDetectorListener onPaFaceDetectorListener = new OnPaFaceDetectorListener() {
        // Makes each motion pick and start its animation only once; onDetectMotionDone and
        // onDetectComplete reset it for the next motion.
        boolean isStartAni = false;

        @Override
        public void onDetectFaceInfo(int type, PaFaceDetectFrame paFaceDetectFrame) {

        }

        @Override
        public void onDetectTips(int tip) {
            // Every tip updates the label from Tips. Each listed code plays its own sound id, and
            // codes not listed only change the label.
            tvBlinkTime.setText(Tips.getDescription(tip));
            switch (tip) {
                case 1016:
                    // Apart from the sound, this tip also swaps the face guide image.
                    ivFaceBg.setBackgroundResource(R.mipmap.bg_no_face);
                    SoundPlayUtils.play(1);
                    break;
                case 1017:
                    SoundPlayUtils.play(3);
                    break;
                case 1011:
                    SoundPlayUtils.play(5);
                    break;
                case 1010:
                    SoundPlayUtils.play(6);
                    break;
                case 1014:
                    SoundPlayUtils.play(7);
                    break;
                case 1013:
                    SoundPlayUtils.play(8);
                    break;
                case 1012:
                    SoundPlayUtils.play(4);
                    break;
                case 1007:
                case 1005:
                case 1006:
                case 1004:
                    SoundPlayUtils.play(1);
                    break;
                case 1008:
                    SoundPlayUtils.play(12);
                    break;
                case 1009:
                    SoundPlayUtils.play(13);
                    break;
                case 1021:
                case 1019:
                    break;
                case 1020:
                    //开始检测
                    timer.start();
                    break;
                case 1018:
                    // Stops the timer and detection and shows a modal alert; its button restarts
                    // both.
                    timer.cancel();
                    detector.stopFaceDetect();
                    new AlertDialog.Builder(FaceDetectActivity.this)
                            .setTitle("非连续攻击")
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    timer.start();
                                    startFaceDetect();
                                }
                            })
                            .create().show();
                    break;
                case 1026:
                    // Same handling as 1018: pause, then a button that restarts the countdown and
                    // detection.
                    timer.cancel();
                    detector.stopFaceDetect();
                    new AlertDialog.Builder(FaceDetectActivity.this)
                            .setTitle("请不要摇头")
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    timer.start();
                                    startFaceDetect();
                                }
                            })
                            .create().show();
                    break;
            }
        }

        @Override
        public void onDetectMotionType(int i) {
            onDetectMotion(i);
        }

        // The codes match the mapping in startFaceDetect: 2000 eye, 2010 mouth, 2020 head, 2040
        // leftHead, 2030 rightHead. Each one shows the face guide and plays its sound on every
        // call. The cast works only if each drawable resource is an AnimationDrawable.
        private void onDetectMotion(int type) {
            tvBlinkTime.setText(Tips.getDescription(type));
            //眨眼
            if (type == 2000) {
                ivFaceBg.setBackgroundResource(R.mipmap.bg_face);
                SoundPlayUtils.play(2);
                if (!isStartAni) {
                    isStartAni = true;
                    animal.setBackground(getResources().getDrawable(R.drawable.eye_ani));
                    ((AnimationDrawable) animal.getBackground()).start();
                }
            }
            //张嘴
            else if (type == 2010) {
                if (!isStartAni) {
                    isStartAni = true;
                    animal.setBackground(getResources().getDrawable(R.drawable.mouth_ani));
                    ((AnimationDrawable) animal.getBackground()).start();
                }
                ivFaceBg.setBackgroundResource(R.mipmap.bg_face);
                SoundPlayUtils.play(14);
            }
            //摇头
            else if (type == 2020) {
                if (!isStartAni) {
                    isStartAni = true;
                    animal.setBackground(getResources().getDrawable(R.drawable.head_ani));
                    ((AnimationDrawable) animal.getBackground()).start();
                }
                ivFaceBg.setBackgroundResource(R.mipmap.bg_face);
                SoundPlayUtils.play(15);
            }
            //左摇头
            else if (type == 2040) {
                if (!isStartAni) {
                    isStartAni = true;
                    animal.setBackground(getResources().getDrawable(R.drawable.left_ani));
                    ((AnimationDrawable) animal.getBackground()).start();
                }
                ivFaceBg.setBackgroundResource(R.mipmap.bg_face);
                SoundPlayUtils.play(10);
            }
            //右摇头
            else if (type == 2030) {
                if (!isStartAni) {
                    isStartAni = true;
                    animal.setBackground(getResources().getDrawable(R.drawable.right_ani));
                    ((AnimationDrawable) animal.getBackground()).start();
                }
                ivFaceBg.setBackgroundResource(R.mipmap.bg_face);
                SoundPlayUtils.play(11);
            }

        }

        @Override
        public void onDetectComplete(int type, PaFaceDetectFrame paFaceDetectFrame) {
            // The countdown is cancelled on every completion callback. Type 1022 goes on to build the
            // result, and any other type shows the failure dialog.
            isStartAni = false;
            timer.cancel();
            //检测完成
            if (type == 1022) {
                // The final frame is also stored in App's static holder alongside the motion
                // frames.
                finishFrame = paFaceDetectFrame;
                App.setAceFaceInfo(finishFrame);
                // The size text is fixed at "640*480", whatever the frame's real size is.
                txcc = 640 + "*" + 480;
                rlzb = finishFrame.rectX + "," + finishFrame.rectY;
                rlkg = finishFrame.rectW + "," + finishFrame.rectH;
                txld = String.valueOf(finishFrame.brightness);
                txmh = String.valueOf(finishFrame.blurness);

                detector.collectLog();

                // Hands off to BitmapTask, which ends in the server request and then finishBack or
                // the failure dialog.
                toResultActivity();
            } else {
                // Any completion type other than 1022 is shown to the user as a failure that
                // carries its type number.
                showErrorDialog(2, "识别失败[" + type + "]");
            }
        }

        @Override
        public void onDetectMotionDone(int i, PaFaceDetectFrame paFaceDetectFrame) {
            // Resets the animation flag and restarts the countdown for the next motion. Each
            // non-null frame is stored both in this activity and in App under its motion type.
            isStartAni = false;
            timer.start();
            if (paFaceDetectFrame != null) {
                if (i == 2000) {
                    eyeFrame = paFaceDetectFrame;
                    App.setAceEyeFaceInfo(eyeFrame);
                } else if (i == 2020) {
                    headFrame = paFaceDetectFrame;
                    App.setAceHeadFaceInfo(headFrame);
                } else if (i == 2010) {
                    mouthFrame = paFaceDetectFrame;
                    App.setAceMouthFaceInfo(mouthFrame);
                } else if (i == 2040) {
                    leftHeadFrame = paFaceDetectFrame;
                    App.setAceLeftHeadInfo(leftHeadFrame);
                } else if (i == 2030) {
                    rightHeadFrame = paFaceDetectFrame;
                    App.setAceRightHeadInfo(rightHeadFrame);
                }
            }
        }
    };

    private void startFaceDetect() {
        // Clears the motion frames held in App so a retry does not report frames from an earlier
        // round.
        App.setAceEyeFaceInfo(null);
        App.setAceHeadFaceInfo(null);
        App.setAceMouthFaceInfo(null);

        App.setAceLeftHeadInfo(null);
        App.setAceRightHeadInfo(null);
        // Names are mapped in the caller's order; unknown names are skipped and duplicates are
        // kept. For example, ["eye","mouth","x"] gives [2000,2010]. A non-empty list of only
        // unknown names gives an empty list.
        ArrayList<Integer> motions = new ArrayList<>();
        if (action != null && action.size() > 0) {
            for (int i = 0; i < action.size(); i++) {
                if ("head".equals(action.get(i))) {
                    motions.add(2020);
                }else if ("eye".equals(action.get(i))) {
                    motions.add(2000);
                } else if ("mouth".equals(action.get(i))) {
                    motions.add(2010);
                } else if("leftHead".equals(action.get(i))){
                    motions.add(2040);
                }else if("rightHead".equals(action.get(i))){
                    motions.add(2030);
                }
            }
        }else{
            motions.add(2020);
        }

        // The shuffle randomises the order the user must perform; [2000,2010] may run as mouth
        // then eye.
        Collections.shuffle(motions);
        detector.setMotions(motions);
        detector.startFaceDetect();
        // Resets the static lastSoundId in SoundPlayUtils to 0 at every start.
        SoundPlayUtils.lastSoundId = 0;
    }

    private void initData() {
        // The current time in milliseconds as a string; it prefixes every saved image name of this
        // round.
        fileName = System.currentTimeMillis() + "";
        // finishFrame is always set here, because this only runs after a type 1022 completion.
        // Each bitmap is built from the frame's width, height, raw data and orientation.
        bitmap = BitmapUtil.getBitmap(finishFrame.frmaeWidth,
                finishFrame.frameHeight,
                finishFrame.frame,
                finishFrame.frmaeOri);

        if (eyeFrame != null) {
            eyeBitmap = BitmapUtil.getBitmap(eyeFrame.frmaeWidth,
                    eyeFrame.frameHeight,
                    eyeFrame.frame,
                    eyeFrame.frmaeOri);
        }
        if (headFrame != null) {
            headBitmap = BitmapUtil.getBitmap(headFrame.frmaeWidth,
                    headFrame.frameHeight,
                    headFrame.frame,
                    headFrame.frmaeOri);
        }
        if (mouthFrame != null) {
            mouthBitmap = BitmapUtil.getBitmap(mouthFrame.frmaeWidth,
                    mouthFrame.frameHeight,
                    mouthFrame.frame,
                    mouthFrame.frmaeOri);
        }
        if (leftHeadFrame != null) {
            leftHeadBitmap = BitmapUtil.getBitmap(leftHeadFrame.frmaeWidth,
                    leftHeadFrame.frameHeight,
                    leftHeadFrame.frame,
                    leftHeadFrame.frmaeOri);
        }
        if(rightHeadFrame != null){
            rightHeadBitmap = BitmapUtil.getBitmap(rightHeadFrame.frmaeWidth,
                    rightHeadFrame.frameHeight,
                    rightHeadFrame.frame,
                    rightHeadFrame.frmaeOri);
        }
    }

    private void request() {
        biap = Biap.getInstance();
        // Sends the main image bytes with tag "ace"; the result comes back through onBio on this
        // activity.
        biap.bio(bytes, "ace", this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Back ends the activity with result code 1111 and "back", the same as the failure
        // dialog's exit.
        if (id == R.id.iv_back) {
            Intent intent = new Intent();
            intent.putExtra("result", "back");
            setResult(1111, intent);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A start still waiting from onResume is dropped; the next onResume posts it again.
        handler.removeCallbacksAndMessages(null);
        // If the camera never opened, neither the detector nor the timer was started by onResume,
        // so there is nothing more to stop.
        if (!cameraCanUse) {
            return;
        }
        // Stops the detector only when it was initialised, then stops the preview and cancels the
        // countdown.
        if (isInitSuccess) {
            detector.stopFaceDetect();
        }
        cameraSurfaceView.stopPreview();
        timer.cancel();
    }

    private void requestPer() {
        // Below Android M, permissions are granted at install time, so there is nothing to
        // request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        // Requests camera and storage access; both callbacks are empty, so a grant takes effect
        // only when a later onResume opens the camera again.
        AndPermission.with(FaceDetectActivity.this)
                .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        //授权成功
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(@NonNull List<String> permissions) {
                    }
                })
                .start();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The camera is reopened on every resume, and the result replaces cameraCanUse.
        cameraCanUse = cameraSurfaceView.openCamera();
        if (cameraCanUse) {
            // The preview starts after 500 ms. If the background licence setup has not finished by
            // then, isInitSuccess is still false and the initialisation error dialog is shown
            // instead of starting detection.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cameraSurfaceView.startPreview();
                    // An open error dialog keeps detection stopped until one of its buttons is used.
                    if (isErrorShowing) {
                        return;
                    }
                    if (isInitSuccess) {
                        timer.start();
                        try {
                            startFaceDetect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showErrorDialog(2, "初始化错误,请检查网络");
                    }
                }
            }, 500);
        } else {
            requestPer();
        }
    }

    private void showTipDialog() {
        // One TipDialog is reused. Closing it restarts the countdown and detection only when the
        // detector is initialised, and errors while starting are swallowed.
        if (null == tipDialog) {
            tipDialog = new TipDialog();
        }
        if (!tipDialog.isVisible()) {
            tipDialog.show(getFragmentManager(), null);
        }
        tipDialog.setOnCloseClickListener(new TipDialog.OnCloseClickListener() {
            @Override
            public void onCloseClick() {
                if (isInitSuccess) {
                    timer.start();
                    try {
                        startFaceDetect();
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    int test = 0;
    @Override
    public void onBio(String tag, int code, String msg, float score, boolean liveness, boolean imageless) {
        if (code == 0) {
            htfs = String.valueOf(score);
            Log.e("FaceDetectActivity", "userName:" + userName + "userId:" + userId + "******1");

            biap.idCompare(compressBytes, userName, userId, "idCompare", new OnIdCompareListener() {
                @Override
                public void onIdCompare(String tag, int code, String msg, float score, float ts1, float ts2, float ts3) {
                    Log.e("xxx", "onIdCompare: code=" + code+",msg="+msg +",compareScore=" + score +",thresScore="+ts2 );
                    pb.setVisibility(View.GONE);
                    // A non-zero comparison code is turned into a message by getErrorMsg.
                    if (code != 0) {
                        showErrorDialog(2, getErrorMsg(code));
                        return;
                    }

                    // The score is checked only against the second threshold. For example, a score
                    // of 62.4 with ts2 = 70 fails and shows [62/70], since %.0f rounds both
                    // values.
                    if(score < ts2){
                        htfs = "0.000000";
                        pb.setVisibility(View.GONE);
                        showErrorDialog(2,"人证比对异常["+String.format("%.0f", score)+"/"+String.format("%.0f", ts2) +"]");
                        return;
                    }
                    // Only a passing comparison stores the scores and finishes with a success
                    // result.
                    mCompareScore = String.valueOf(score);
                    mThresScore3 = String.valueOf(ts1);
                    mThresScore4 = String.valueOf(ts2);
                    mThresScore5 = String.valueOf(ts3);
                    finishBack();
                }
            });
        } else {
            htfs = "0.000000";
            pb.setVisibility(View.GONE);
            showErrorDialog(2, "识别失败[" + code + "]");
        }
    }

    private String getErrorMsg(int code) {

        Log.e("FaceDetectActivity", code + "******2");
        String tip = "";
        // Integer division by 100 picks the category: 40102 gives 401, while 4051 gives 40 and
        // -40100 gives -401, and both of those fall to the default message, which includes the raw
        // code.
        int httpResultCode = code / 100;
        switch (httpResultCode) {
            case 400:
                tip = "认证对比异常";
                break;
            case 401:
                tip = "姓名或身份证不通过";
                break;
            case 402:
                tip = "人脸检测不通过";
                break;
            case 403:
                tip = "照片质量不通过";
                break;
            case 404:
                tip = "识别失败 ";
                break;
            case 405:
                tip = "身份证地图问题 ";
                break;
            default:
                tip = code + "未知错误";
                break;
        }
        return tip;
    }

    /**
     * Packs the collected strings with the path of the uncompressed main image and ends with
     * result code 1112. Every extra is read from a field set earlier in the chain.
     */
    private void finishBack() {
        Intent intent = new Intent();
        intent.putExtra("result", "finish");
        intent.putExtra("txcc", txcc);
        intent.putExtra("txdx", txdx);
        intent.putExtra("rlzb", rlzb);
        intent.putExtra("rlkg", rlkg);
        intent.putExtra("txld", txld);
        intent.putExtra("txmh", txmh);
        intent.putExtra("htfs", htfs);
        intent.putExtra("score", mCompareScore);
        intent.putExtra("thresScore3", mThresScore3);
        intent.putExtra("thresScore4", mThresScore4);
        intent.putExtra("thresScore5", mThresScore5);
        intent.putExtra("filePath", filePath + File.separator + fileName + ".jpg");
        setResult(1112, intent);
        finish();
    }

}
