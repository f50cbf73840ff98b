/*
 * Shows RxFlyParamsDialog on a bare activity, steps its three number pickers by pressing their
 * buttons and checks the single Message delivered to the MsgCallback on OK. The press helper
 * assumes each picker is a ViewGroup with "-" as its first child and "+" as its last, as RxNumber
 * lays them out.
 */
package com.peldaro.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.ViewGroup;

import com.fh.util.MsgCallback;
import com.peldaro.rxdrone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** RxFlyParamsDialog: the three pickers' values reach the MsgCallback on OK, and the dialog closes. */
@RunWith(RobolectricTestRunner.class)
public class RxFlyParamsDialogTest {

    /** Presses a picker's "+" (last child) or "-" (first child) the given number of times. */
    private static void press(RxFlyParamsDialog dialog, int id, boolean add, int times) {
        ViewGroup picker = (ViewGroup) dialog.findViewById(id);
        for (int i = 0; i < times; i++) {
            // Child 0 is "-" and the last child is "+"; the text sits between them.
            picker.getChildAt(add ? picker.getChildCount() - 1 : 0).performClick();
        }
    }

    @Test
    public void okHandsHeightSpeedAndAccelerationToTheCallbackAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Message> messages = new ArrayList<>();
        RxFlyParamsDialog dialog = new RxFlyParamsDialog(activity);
        dialog.setmMsgCallback(new MsgCallback() {
            @Override
            public void onCallback(Message msg) {
                messages.add(msg);
            }
        });
        dialog.show();
        press(dialog, R.id.heightNum, true, 5);
        // Five up and two down leave height at 3.
        press(dialog, R.id.heightNum, false, 2);
        press(dialog, R.id.speedNum, true, 2);
        press(dialog, R.id.accelerationNum, false, 1);  // stays at 0
        // The earlier "-" at 0 was ignored, so one "+" gives 1 rather than 0.
        press(dialog, R.id.accelerationNum, true, 1);

        dialog.findViewById(R.id.ok).performClick();

        // Exactly one message: OK sends once and then dismisses the dialog.
        assertEquals(1, messages.size());
        Bundle data = messages.get(0).getData();
        assertEquals(3, data.getShort("FLY_HEIGHT"));
        assertEquals(2, data.getShort("FLY_SPEED"));
        assertEquals(1, data.getShort("FLY_ACCELER"));
        assertFalse(dialog.isShowing());
    }
}
