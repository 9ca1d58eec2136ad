/*
 * Modal dialog fragment for the end of a failed detection. A constructor tag picks the headline,
 * and the dialog offers two choices, exit or detect again. Touches outside the dialog and the back
 * key are both blocked, so only the two buttons can close it. Each button runs the listener set
 * for it through the matching setter and then dismisses the dialog.
 */
package com.ixrolia.uniplugin_paactive.pafacedetector.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixrolia.uniplugin_paactive.R;

/**
 * The lint check on fragment constructors is suppressed because the only constructor takes
 * arguments.
 */
@SuppressLint("ValidFragment")
public class TimeOutDialog extends DialogFragment implements DialogInterface.OnKeyListener {
    private View mDialog;
    private TextView tvExit;
    private TextView tvReStart;
    private onReDetectClickListener onReDetectListener;
    private onExitClickListener onExitClickListener;
    /**
     * 0 shows a timeout headline, 1 shows an illegal-attack headline, and 2 shows msg. Any other
     * value leaves the layout's own text.
     */
    private int tag = 0;
    private String msg ="";


    public TimeOutDialog(int tag ,String msg) {
        this.tag = tag;
        this.msg = msg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Together with onKey swallowing the back key, this stops the dialog from closing except
        // through its buttons.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(this);
        mDialog = inflater.inflate(R.layout.dialog_time_out, container);
        tvExit = (TextView) mDialog.findViewById(R.id.tv_exit);
        tvReStart = (TextView) mDialog.findViewById(R.id.tv_re_start);
        TextView tv_tip = (TextView)mDialog.findViewById(R.id.tv_tip);
        // For example, new TimeOutDialog(2, text) shows text, but new TimeOutDialog(0, text)
        // ignores text.
        if(tag == 1){
            tv_tip.setText("非法攻击");
        }else if(tag == 0){
            tv_tip.setText("操作超时");
        }else if(tag == 2){
            tv_tip.setText(msg);
        }
        initEvent();
        return mDialog;
    }

    /**
     * Listeners are read when a click happens, not here, so the setters can be called before or
     * after the dialog is shown. If a button has no listener, tapping it does nothing and the
     * dialog stays open.
     */
    private void initEvent() {
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onExitClickListener != null) {
                    onExitClickListener.onExitClick();
                    dismiss();
                }
            }
        });
        tvReStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onReDetectListener != null) {
                    onReDetectListener.onReDetectClick();
                    dismiss();
                }
            }
        });
    }

    public void setOnExitClickListener(onExitClickListener listener) {
        this.onExitClickListener = listener;
    }

    public void setOnReDetectClickListener(onReDetectClickListener listener) {
        this.onReDetectListener = listener;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes every back-key event, both press and release, so the dialog
        // cannot be dismissed with the back key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return false;
        }
    }

    public interface onExitClickListener {
        void onExitClick();
    }

    public interface onReDetectClickListener {
        void onReDetectClick();
    }

}
