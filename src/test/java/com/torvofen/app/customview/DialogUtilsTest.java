/*
 * Checks the custom AlertDialog that DialogUtils.createDialog builds on a plain AppCompatActivity:
 * its message and default button text, that the positive button calls only onConfirm and then
 * dismisses, and that relabelling buttons after show keeps the colour and size from the layout.
 */
package com.torvofen.app.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.torvofen.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    @Test
    public void confirmDialogShowsMessageAndRunsConfirmOnPositiveButton() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // Slot 0 records onCancel and slot 1 records onConfirm; an array lets the anonymous
        // callback write to them.
        final boolean[] called = new boolean[2];
        // A null title must leave the title view hidden.
        AlertDialog dialog = DialogUtils.createDialog(activity, null, "确定退出吗？", true, new DialogUtils.ConfirmCallback() {
            @Override
            public void onCancel() {
                called[0] = true;
            }

            @Override
            public void onConfirm() {
                called[1] = true;
            }
        });
        dialog.show();

        TextView message = (TextView) dialog.findViewById(R.id.easy_dialog_message_text_view);
        assertEquals("确定退出吗？", message.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.easy_dialog_title_view).getVisibility());
        TextView positive = (TextView) dialog.findViewById(R.id.easy_dialog_positive_btn);
        assertEquals(activity.getString(R.string.ok), positive.getText().toString());

        positive.performClick();
        // The dismissal and the callback may be posted to the main looper, so it is drained before
        // checking.
        ShadowLooper.idleMainLooper();
        assertTrue(called[1]);
        // Confirming must not also count as a cancel.
        assertFalse(called[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void buttonsSetAfterShowingKeepTheLayoutsColourAndSize() {
        // A null callback is enough here, because no button is clicked.
        AlertDialog dialog = DialogUtils.createDialog(Robolectric.setupActivity(AppCompatActivity.class), null, "要清除缓存吗？", true, null);
        dialog.show();
        for (int id : new int[] {R.id.easy_dialog_positive_btn, R.id.easy_dialog_negative_btn}) {
            TextView button = (TextView) dialog.findViewById(id);
            // Colour and size are read after show, as the layout set them, and before the label
            // changes.
            int colour = button.getCurrentTextColor();
            float size = button.getTextSize();
            if (id == R.id.easy_dialog_positive_btn) {
                // Relabelling a showing dialog must leave the view's colour and size as the layout
                // set them.
                dialog.setPositiveButton("清除", null);
            } else {
                dialog.setNegativeButton("不清除", null);
            }
            assertEquals(colour, button.getCurrentTextColor());
            // A zero delta means the size must match exactly.
            assertEquals(size, button.getTextSize(), 0f);
        }
    }
}
