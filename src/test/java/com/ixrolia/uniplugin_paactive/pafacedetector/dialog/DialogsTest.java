/*
 * Shows TimeOutDialog and TipDialog fragments in a bare Activity and checks their tip text and
 * what their buttons do. show() commits the fragment and runs the pending work so the dialog
 * exists; click() idles the looper after each click so any dismissal finishes before isShowing is
 * checked. The clicks list records listener calls in order, so one assertion checks both which
 * listeners ran and their order.
 */
package com.ixrolia.uniplugin_paactive.pafacedetector.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixrolia.uniplugin_paactive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own host and an
     * empty clicks list.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> clicks = new ArrayList<>();

    /**
     * executePendingTransactions runs the show transaction now, and idling the looper runs posted
     * work, so getDialog() returns the shown dialog rather than null.
     */
    private Dialog show(DialogFragment fragment) {
        fragment.show(host.getFragmentManager(), null);
        host.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getDialog();
    }

    private static String tip(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_tip)).getText().toString();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void timeOutDialogTextsGoByTag() {
        // The first argument picks the tip: 0 and 1 give fixed texts whatever the second argument
        // is, 2 shows the second argument as given, and 3 shows an empty tip.
        assertEquals("操作超时", tip(show(new TimeOutDialog(0, "x"))));
        assertEquals("非法攻击", tip(show(new TimeOutDialog(1, "x"))));
        assertEquals("人证比对异常[50/70]", tip(show(new TimeOutDialog(2, "人证比对异常[50/70]"))));
        assertEquals("", tip(show(new TimeOutDialog(3, "x"))));
    }

    @Test
    public void timeOutDialogButtonsCallTheirListenersAndBackIsIgnored() {
        TimeOutDialog fragment = new TimeOutDialog(0, "");
        Dialog dialog = show(fragment);
        // With no exit listener set, exit leaves the dialog showing; the second fragment, which
        // has a listener, closes on exit.
        click(dialog, R.id.tv_exit);
        assertTrue(dialog.isShowing());

        // A full down and up back-key pair leaves the dialog open.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());

        // A listener set after the dialog is shown still takes effect: re-detect calls it and
        // closes the dialog.
        fragment.setOnReDetectClickListener(new TimeOutDialog.onReDetectClickListener() {
            @Override
            public void onReDetectClick() {
                clicks.add("re-detect");
            }
        });
        click(dialog, R.id.tv_re_start);
        assertFalse(dialog.isShowing());

        fragment = new TimeOutDialog(0, "");
        fragment.setOnExitClickListener(new TimeOutDialog.onExitClickListener() {
            @Override
            public void onExitClick() {
                clicks.add("exit");
            }
        });
        dialog = show(fragment);
        click(dialog, R.id.tv_exit);
        assertFalse(dialog.isShowing());
        // Each listener ran exactly once, re-detect first.
        assertEquals("[re-detect, exit]", clicks.toString());
    }

    @Test
    public void tipDialogCloseCallsItsListenerAndCloses() {
        TipDialog fragment = new TipDialog();
        fragment.setOnCloseClickListener(new TipDialog.OnCloseClickListener() {
            @Override
            public void onCloseClick() {
                clicks.add("close");
            }
        });
        Dialog dialog = show(fragment);
        click(dialog, R.id.tv_close);
        assertFalse(dialog.isShowing());
        assertEquals("[close]", clicks.toString());
    }
}
