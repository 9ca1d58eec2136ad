/*
 * Base for these screens. onCreate sets the layout that a subclass reports and then calls the
 * subclass's baseInit hook, so subclasses do their setup there and do not override onCreate. The
 * class also gives a toast helper that uses the application context and a way to launch another
 * BaseActivity with an optional extras bundle. A single press of the back key finishes the screen.
 */
package com.ixrolia.uniplugin_paactive.pafacedetector.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ixrolia.uniplugin_paactive.pafacedetector.App;

/**
 * 1.Activity的初始化
 * 2.Toast的封装
 * 3.Activity的跳转
 */
public abstract class BaseActivity extends Activity {


    /**
     * 获取布局id
     *
     * @return id
     */
    protected abstract int getLayoutId();

    /**
     * 与界面相关的初始化操作
     */
    protected abstract void baseInit(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layoutId = getLayoutId();
        // A layout id of zero or less skips setContentView, so the subclass must build its view
        // itself. baseInit runs after this, so findViewById already works inside baseInit when a
        // layout was set.
        if (layoutId > 0) {
            setContentView(layoutId);
        }
        baseInit(savedInstanceState);
    }

    /**
     * Toast提示
     *
     * @param content 提示内容
     */
    protected void showShortToast(String content) {
        // The toast uses the context from App, not this activity.
        Toast.makeText(App.getApplication(), content, Toast.LENGTH_LONG).show();
    }


    /**
     * 打开Activity
     *
     * @param cls 目标Activity
     */
    protected void openActivity(Class<? extends BaseActivity> cls) {
        // Passes null, so the launched screen gets no extras.
        this.openActivity(cls, null);
    }

    protected void openActivity(Class<? extends BaseActivity> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * 回退点击事件
     *
     * @param keyCode 回退键
     * @param event   事件
     * @return 判断是否消费
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down event (repeat count 0) finishes the screen. Repeats from a held
        // key fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
