/*
 * Shows the final detection frame and each action frame that App holds. In the background it saves
 * them as JPEGs that share one timestamp base name, shows the main file's size, compresses the
 * main image with Luban, and sends it to the Biap bio call. Control runs baseInit → initData →
 * initView → BitmapTask.doInBackground → onPostExecute → the compress callback → request → onBio
 * on this activity. bytes, fileSize and filePath are written on the background thread and read
 * only from onPostExecute onward. Pending OkGo requests are cancelled in onDestroy.
 */
package com.ixrolia.uniplugin_paactive.pafacedetector.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrolia.uniplugin_paactive.R;
import com.ixrolia.uniplugin_paactive.pafacedetector.App;
import com.ixrolia.uniplugin_paactive.pafacedetector.common.Constants;
import com.ixrolia.uniplugin_paactive.pafacedetector.utils.BitmapUtil;
import com.ixrolia.uniplugin_paactive.pafacedetector.utils.FileSizeUtil;
import com.ixrolia.uniplugin_paactive.pafacedetector.utils.FileUtil;
import com.ixrolia.uniplugin_paactive.request.biap.Biap;
import com.ixrolia.uniplugin_paactive.request.biap.data.impl.OnFaceBioListener;
import com.lzy.okgo.OkGo;
import com.pingan.ai.face.entity.PaFaceDetectFrame;

import java.io.File;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ResultActivity extends BaseActivity implements View.OnClickListener, OnFaceBioListener {

    private Button btnReStart;
    private Bitmap bitmap;
    private Bitmap eyeBitmap;
    private Bitmap mouthBitmap;
    private Bitmap headBitmap;
    private Bitmap leftHeadBitmap;
    private Bitmap rightHeadBitmap;
    private PaFaceDetectFrame frame;
    private PaFaceDetectFrame eyeFrame;
    private PaFaceDetectFrame mouthFrame;
    private PaFaceDetectFrame headFrame;
    private PaFaceDetectFrame leftHeadFrame;
    private PaFaceDetectFrame rightHeadFrame;
    //文件大小
    private String fileSize;
    private String filePath;
    private String fileName;
    /**
     * Encoded main bitmap. It is the upload payload when compression fails.
     */
    private byte[] bytes;
    /**
     * Payload sent by request(): the compressed file's bytes, or bytes if compression fails.
     */
    private byte[] compressBytes;
    private String userName;
    private String userId;
    private TextView tvPicSize;
    private TextView tvIsAlive;
    private TextView tvCompareScore;
    private ProgressBar progressBar;
    private Biap biap;
    private ImageView head;
    private ImageView eye;
    private ImageView mouth;
    private ImageView leftHead;
    private ImageView rightHead;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_result;
    }

    @Override
    protected void baseInit(Bundle savedInstanceState) {
        initData();
        initView();

        // Runs on the thread-pool executor instead of the default serial one. Saving starts only
        // after initView has bound the views that onPostExecute updates.
        new BitmapTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 获取对应的Face
     */
    private void initData() {
        Intent intent = getIntent();

        // Millisecond timestamp used as the base name for every image of this result, so all the
        // files share one prefix and differ only by their suffix.
        fileName = "" + System.currentTimeMillis();

        userName = intent.getStringExtra("userName");
        userId = intent.getStringExtra("userId");
        // The main frame is used without a null check, so App must already hold it when this
        // screen opens. Each action frame is optional: a missing one leaves its bitmap null.
        frame = App.getAceFaceInfo();
        bitmap = BitmapUtil.getBitmap(frame.frmaeWidth, frame.frameHeight, frame.frame, frame.frmaeOri);
        eyeFrame = App.getAceEyeFaceInfo();
        if (eyeFrame != null) {
            eyeBitmap = BitmapUtil.getBitmap(eyeFrame.frmaeWidth, eyeFrame.frameHeight, eyeFrame.frame, eyeFrame.frmaeOri);
        }
        headFrame = App.getHeadAceFaceInfo();
        if (headFrame != null) {
            headBitmap = BitmapUtil.getBitmap(headFrame.frmaeWidth, headFrame.frameHeight, headFrame.frame, headFrame.frmaeOri);
        }
        mouthFrame = App.getMouthAceFaceInfo();
        if (mouthFrame != null) {
            mouthBitmap = BitmapUtil.getBitmap(mouthFrame.frmaeWidth, mouthFrame.frameHeight, mouthFrame.frame, mouthFrame.frmaeOri);
        }
        leftHeadFrame = App.getAceLeftHeadInfo();
        if (leftHeadFrame != null) {
            leftHeadBitmap = BitmapUtil.getBitmap(leftHeadFrame.frmaeWidth, leftHeadFrame.frameHeight, leftHeadFrame.frame, leftHeadFrame.frmaeOri);
        }
        rightHeadFrame = App.getAceRightHeadInfo();
        if (rightHeadFrame != null) {
            rightHeadBitmap = BitmapUtil.getBitmap(rightHeadFrame.frmaeWidth, rightHeadFrame.frameHeight, rightHeadFrame.frame, rightHeadFrame.frmaeOri);
        }
    }

    private void initView() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ImageView ivFace = (ImageView) findViewById(R.id.iv_face);
        tvPicSize = (TextView) findViewById(R.id.tv_pic_size);
        TextView tvXy = (TextView) findViewById(R.id.tv_pic_xy);
        TextView tvWh = (TextView) findViewById(R.id.tv_pic_wh);
        TextView tvBri = (TextView) findViewById(R.id.tv_pic_bri);
        TextView tvFuzzy = (TextView) findViewById(R.id.tv_pic_fuzzy);
        tvIsAlive = (TextView) findViewById(R.id.tv_is_alive);
        tvCompareScore = (TextView) findViewById(R.id.tv_compareScore);
        Button btnSavePic = (Button) findViewById(R.id.btn_save_pic);
        btnReStart = (Button) findViewById(R.id.btn_re_detect);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        // Needs the bitmaps from initData, which is why initView runs second.
        ivFace.setImageBitmap(bitmap);

        // Rectangle, blur and brightness values are read directly from the main frame.
        tvXy.setText("人脸坐标：" + frame.rectX + "," + frame.rectY + " ");
        tvWh.setText("人脸宽高：" + frame.rectW + "," + frame.rectH);
        tvFuzzy.setText("图像模糊：" + frame.blurness);
        tvBri.setText("图像亮度：" + frame.brightness);

        ivBack.setOnClickListener(this);
        btnSavePic.setOnClickListener(this);
        btnReStart.setOnClickListener(this);

        head = (ImageView) findViewById(R.id.iv_head);
        // A null bitmap leaves the view empty for an action that was not captured.
        head.setImageBitmap(headBitmap);
        eye = (ImageView) findViewById(R.id.iv_eye);
        eye.setImageBitmap(eyeBitmap);
        mouth = (ImageView) findViewById(R.id.iv_mouth);
        mouth.setImageBitmap(mouthBitmap);
        leftHead = (ImageView) findViewById(R.id.iv_left_head);
        leftHead.setImageBitmap(leftHeadBitmap);
        rightHead = (ImageView) findViewById(R.id.iv_right_head);
        rightHead.setImageBitmap(rightHeadBitmap);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.btn_save_pic) {
            // Only shows where the main image went. The file was already written by the background
            // task.
            showShortToast("图像路径：" + Constants.FILE_DIR + File.separator + fileName + ".jpg");
        } else if (v.getId() == R.id.btn_re_detect) {
            // Disabled so a second tap cannot open another detect screen before finish runs. The
            // user name and id this screen received are passed back so the new run keeps them.
            btnReStart.setEnabled(false);
            Bundle bundle = new Bundle();
            bundle.putString("userName", userName);
            bundle.putString("userId", userId);
            openActivity(FaceDetectActivity.class, bundle);
            finish();
        }
    }

    private class BitmapTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {

            // Same directory as the save target; it is used to build the path for the size lookup
            // below.
            filePath = Constants.FILE_DIR;

            // The encoded bytes are kept as the fallback upload in case Luban fails.
            bytes = BitmapUtil.bitmap2Bytes(bitmap);

            //保存图片
            if (bitmap != null) {
                FileUtil.saveBitmap(bitmap, Constants.FILE_DIR, fileName + ".jpg");
            }
            if (eyeBitmap != null) {
                FileUtil.saveBitmap(eyeBitmap, Constants.FILE_DIR, fileName + "眨眼.jpg");
            }
            if (mouthBitmap != null) {
                FileUtil.saveBitmap(mouthBitmap, Constants.FILE_DIR, fileName + "张嘴.jpg");
            }
            if (headBitmap != null) {
                FileUtil.saveBitmap(headBitmap, Constants.FILE_DIR, fileName + "摇头.jpg");
            }
            if (leftHeadBitmap != null) {
                FileUtil.saveBitmap(leftHeadBitmap, Constants.FILE_DIR, fileName + "左摇头.jpg");
            }
            if (rightHeadBitmap != null) {
                FileUtil.saveBitmap(rightHeadBitmap, Constants.FILE_DIR, fileName + "右摇头.jpg");
            }
            //获取图片大小
            fileSize = FileSizeUtil.getAutoFileOrFilesSize(filePath + File.separator + fileName + ".jpg");
            // No result is returned; all output goes through fields.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread after all saves, so the main JPEG is on disk when Luban
            // loads it.
            tvPicSize.setText("图像大小：" + fileSize);

            //鲁班压缩图片
            Luban.with(ResultActivity.this)
                    .load(Constants.FILE_DIR + File.separator + fileName + ".jpg")                                   // 传入要压缩的图片
                    .ignoreBy(80)                                  // 忽略不压缩图片的大小
                    .setTargetDir(Constants.FILE_COMPRESS_DIR)                        // 设置压缩后文件存储位置
                    .filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            // Empty paths and GIFs return false, so Luban leaves them
                            // uncompressed.
                            return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                        }
                    })
                    .setCompressListener(new OnCompressListener() { //设置回调
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File file) {
                            // Reads the compressed file back into bytes, then uploads.
                            compressBytes = BitmapUtil.file2byte(file.getAbsolutePath());
                            //网络请求
                            request();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the uncompressed encoding is sent instead, so the request
                            // goes out on both paths.
                            compressBytes = bytes;
                            request();
                        }
                    }).launch();//启动压缩
        }
    }

    private void request() {
        biap = Biap.getInstance();
        // This activity is the listener, so the result arrives in onBio.
        biap.bio(compressBytes, "ace", this);
    }

    @Override
    public void onBio(String requestId, int code, String msg, float bioScore, boolean isAlive, boolean
            hasFace) {
        Log.e("xxx", "onBio: code=" + code + ",msg=" + msg + ",bioscore=" + bioScore + ",isAlive=" + isAlive + ",hasFace=" + hasFace);
        // Code 0 shows the bio score. Any other code shows the failing code, and the progress bar
        // is hidden in both cases.
        if (code == 0) {
            tvIsAlive.setText(String.valueOf(bioScore));
        } else {
            tvIsAlive.setText("调用后台活体接口失败，code=" + code);
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels all pending OkGo requests when the screen closes.
        OkGo.getInstance().cancelAll();
    }
}
