/*
 * Lets the user pick which actions are enabled (head, eye, mouth, left head, right head) and set
 * the open_alive flag. The choices are stored through SharedPreferencesHelper under the name
 * "ACTIONS". On open, each box shows its stored value, and a missing value defaults to true.
 * Confirm writes all six values and closes. It refuses when none of the five action boxes is
 * checked; open_alive does not count toward that rule.
 */
package com.ixrolia.uniplugin_paactive.pafacedetector.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.ixrolia.uniplugin_paactive.R;
import com.ixrolia.uniplugin_paactive.pafacedetector.utils.SharedPreferencesHelper;

public class SettingActivity extends BaseActivity {

    private CheckBox head;
    private CheckBox eye;
    private CheckBox mouth;
    private CheckBox rightHead;
    private CheckBox leftHead;
    private CheckBox open_alive;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private Button ensure;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void baseInit(Bundle savedInstanceState) {
        head = (CheckBox) findViewById(R.id.head);
        eye = (CheckBox) findViewById(R.id.eye);
        mouth = (CheckBox) findViewById(R.id.mouth);
        rightHead = (CheckBox) findViewById(R.id.right_head);
        leftHead = (CheckBox) findViewById(R.id.left_head);
        ensure = (Button) findViewById(R.id.ensure);
        open_alive = (CheckBox) findViewById(R.id.open_alive);

        // The six keys used below live in the store named "ACTIONS".
        sharedPreferencesHelper = new SharedPreferencesHelper(this, "ACTIONS");

        // A default of true means a key that has never been saved shows as enabled. The cast
        // expects a Boolean back when the default is a boolean.
        boolean headValue = (boolean) sharedPreferencesHelper.getSharedPreference("head", true);
        // The box is only ever set checked here. A stored false leaves the box in its layout
        // state.
        if (headValue) {
            head.setChecked(true);
        }

        boolean eyeValue = (boolean) sharedPreferencesHelper.getSharedPreference("eye", true);
        if (eyeValue) {
            eye.setChecked(true);
        }
        boolean mouthValue = (boolean) sharedPreferencesHelper.getSharedPreference("mouth", true);
        if (mouthValue) {
            mouth.setChecked(true);
        }
        boolean leftHeadValue = (boolean) sharedPreferencesHelper.getSharedPreference("leftHead", true);
        if (leftHeadValue) {
            leftHead.setChecked(true);
        }
        boolean rightHeadValue = (boolean) sharedPreferencesHelper.getSharedPreference("rightHead", true);
        if (rightHeadValue) {
            rightHead.setChecked(true);
        }

        boolean open_alive_value = (boolean) sharedPreferencesHelper.getSharedPreference("open_alive", true);
        // Assigned directly, unlike the action boxes, so a stored false unchecks it.
        open_alive.setChecked(open_alive_value);
        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one action must be checked. Example: all five unchecked with only
                // open_alive checked still shows the toast and saves nothing.
                if ((!head.isChecked()) && (!eye.isChecked()) && (!rightHead.isChecked()) && (!leftHead.isChecked()) && (!mouth.isChecked())) {
                    Toast.makeText(SettingActivity.this, "请选择动作", Toast.LENGTH_LONG).show();
                } else {
                    // Both branches write a value, so unchecking a box is stored too, not just
                    // checking it.
                    if (head.isChecked()) {
                        sharedPreferencesHelper.put("head", true);
                    } else {
                        sharedPreferencesHelper.put("head", false);
                    }
                    if (eye.isChecked()) {
                        sharedPreferencesHelper.put("eye", true);
                    } else {
                        sharedPreferencesHelper.put("eye", false);
                    }
                    if (mouth.isChecked()) {
                        sharedPreferencesHelper.put("mouth", true);
                    } else {
                        sharedPreferencesHelper.put("mouth", false);
                    }
                    if (rightHead.isChecked()) {
                        sharedPreferencesHelper.put("rightHead", true);
                    } else {
                        sharedPreferencesHelper.put("rightHead", false);
                    }
                    if (leftHead.isChecked()) {
                        sharedPreferencesHelper.put("leftHead", true);
                    } else {
                        sharedPreferencesHelper.put("leftHead", false);
                    }
                    sharedPreferencesHelper.put("open_alive", open_alive.isChecked());
                    // The screen closes only after every value has been written.
                    finish();
                }
            }
        });

    }
}
