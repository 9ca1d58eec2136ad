/*
 * A title-less dialog fragment showing the dialog_tip layout. A click on its close view first
 * notifies the optional listener and then dismisses the fragment, so the listener runs while the
 * dialog is still showing.
 */
package com.ixrolia.uniplugin_paactive.pafacedetector.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixrolia.uniplugin_paactive.R;

/**
 * A tip on how to face the camera. Its close view calls the listener and dismisses it.
 */
public class TipDialog extends DialogFragment {
    private OnCloseClickListener onCloseClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content is set, which is why this
        // comes before the layout is inflated and returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_tip, container);
        view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a close click only dismisses.
                if (onCloseClickListener != null) {
                    onCloseClickListener.onCloseClick();
                }
                dismiss();
            }
        });
        return view;
    }

    public void setOnCloseClickListener(OnCloseClickListener listener) {
        this.onCloseClickListener = listener;
    }

    public interface OnCloseClickListener {
        void onCloseClick();
    }
}
