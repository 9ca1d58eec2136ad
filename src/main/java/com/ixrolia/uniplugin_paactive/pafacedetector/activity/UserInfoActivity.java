/*
 * Collects a user name and an id from two fields and shows a toast when either is empty. Otherwise
 * it opens the detect screen with both values under "userName" and "userId", then closes itself.
 */
package com.ixrolia.uniplugin_paactive.pafacedetector.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrolia.uniplugin_paactive.R;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvNext;
    private EditText etUserName;
    private EditText etUserId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void baseInit(Bundle savedInstanceState) {
        // Listeners are attached in initEvent, after initView has found the views.
        initView();
        initEvent();
    }


    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvNext = (TextView) findViewById(R.id.tv_next);
        etUserName = (EditText) findViewById(R.id.et_userName);
        etUserId = (EditText) findViewById(R.id.et_userId);
    }

    private void initEvent() {
        ivBack.setOnClickListener(this);
        tvNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.tv_next) {
            //获取名字和身份证号
            String userName = etUserName.getText().toString();
            String userId = etUserId.getText().toString();
            // TextUtils.isEmpty only catches null or zero length, so input of only spaces passes.
            // The name is checked first, so with both fields empty only the name toast appears.
            if (TextUtils.isEmpty(userName)) {
                showShortToast("姓名不能为空");
                return;
            }
            if (TextUtils.isEmpty(userId)) {
                showShortToast("身份证号不能为空");
                return;
            }

            // Disabled so a double tap cannot launch two detect screens before finish runs.
            tvNext.setEnabled(false);
            Bundle bundle = new Bundle();
            // These are the keys ResultActivity reads and passes back on re-detect, so the values
            // carry through repeated runs.
            bundle.putString("userName", userName);
            bundle.putString("userId", userId);
            openActivity(FaceDetectActivity.class, bundle);
            finish();
        }
    }
}
