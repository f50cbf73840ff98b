/*
 * Opens the settings dialog from PreviewActivity's btn_setting with a DroneStandIn logging what
 * arrives, then checks the text commands the drone receives plus the preference and visibility
 * effects of the buttons. received() turns each logged hex datagram back into characters, so
 * assertions compare command text by prefix. Each test calls open() again, and getLatestDialog
 * returns the newest instance.
 */
package com.peldaro.dialog;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.peldaro.rxdrone.PreviewActivity;
import com.peldaro.rxdrone.R;
import com.peldaro.rxdrone.TestEnv;
import com.peldaro.widget.RxSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.DroneStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The FH camera settings dialog as PreviewActivity opens it: picture settings, transport, about, quit. */
@RunWith(RobolectricTestRunner.class)
public class RxSettingDialogTest {
    private DroneStandIn drone;
    private PreviewActivity preview;

    @Before
    public void setUp() throws Exception {
        TestEnv.phone("SomeFHCam", 1L << 32);
        drone = TestEnv.drone(42308);
        preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
    }

    private RxSettingDialog open() {
        preview.findViewById(R.id.btn_setting).performClick();
        return (RxSettingDialog) ShadowDialog.getLatestDialog();
    }

    /** The text datagrams the drone got, in order, that start with prefix. */
    private List<String> received(String prefix) {
        List<String> texts = new ArrayList<>();
        for (String hex : drone.getSerialLog()) {
            StringBuilder text = new StringBuilder();
            // Each pair of hex digits is parsed base 16 into one character code. The i + 1 <
            // length bound drops an unpaired last digit.
            for (int i = 0; i + 1 < hex.length(); i += 2) {
                text.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
            }
            if (text.toString().startsWith(prefix)) texts.add(text.toString());
        }
        return texts;
    }

    @Test
    public void pictureSettingsReachTheCameraAndAreReadBack() throws Exception {
        RxSettingDialog dialog = open();
        int[] ids = {R.id.rx_bright, R.id.rx_contrast, R.id.rx_saturation, R.id.rx_sharpness};
        for (int i = 0; i < ids.length; i++) {
            ((RxSeekBar) dialog.findViewById(ids[i])).setPosition(10 * (i + 1));
        }
        // Waits until exactly one datagram carries all four values together.
        TestEnv.await(() -> received("BCSS 10,20,30,40").size() == 1);
        dialog.dismiss();
        // A freshly opened dialog reads saturation back as 30, so the setting outlives the
        // dismissed dialog.
        assertEquals(30, ((RxSeekBar) open().findViewById(R.id.rx_saturation)).getPosition());
    }

    @Test
    public void mirrorAndFlipToggleTheirOwnAxis() throws Exception {
        RxSettingDialog dialog = open();
        dialog.findViewById(R.id.left_rightBtn).performClick();
        dialog.findViewById(R.id.up_downBtn).performClick();
        dialog.findViewById(R.id.left_rightBtn).performClick();
        TestEnv.await(() -> received("MIRROR").size() == 3);
        // Each MIRROR text is split on commas. From a to b only up_down was pressed, so only field
        // 1 changes; from b to c only left_right was pressed, so only field 0 changes.
        String[] a = received("MIRROR").get(0).split(","), b = received("MIRROR").get(1).split(","),
                c = received("MIRROR").get(2).split(",");
        assertEquals(a[0], b[0]);
        assertNotEquals(a[1], b[1]);
        assertNotEquals(b[0], c[0]);
        assertEquals(b[1], c[1]);
    }

    @Test
    public void transportToggleWritesTransModeAndAboutShowsContact() {
        RxSettingDialog dialog = open();
        View udp = dialog.findViewById(R.id.udpBtn);
        udp.performClick();
        // The first press stores 0 and the second stores 1 under "transMode" in the "transInfo"
        // preferences; -1 would mean nothing was written.
        assertEquals(0, preview.getSharedPreferences("transInfo", Context.MODE_PRIVATE).getInt("transMode", -1));
        udp.performClick();
        assertEquals(1, preview.getSharedPreferences("transInfo", Context.MODE_PRIVATE).getInt("transMode", -1));

        dialog.findViewById(R.id.btn_about).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.detail_help).getVisibility());
        // About swaps the visible panel: detail_help appears and video_setting is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.video_setting).getVisibility());
        assertTrue(((TextView) dialog.findViewById(R.id.help_tipes)).getText().toString().startsWith("Email:"));
    }

    @Test
    public void quitNoClosesTheDialogAndYesFinishesTheApp() {
        RxSettingDialog dialog = open();
        dialog.findViewById(R.id.btn_quit).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.detail_quit).getVisibility());
        View no = dialog.findViewById(R.id.no_activity);
        long t = SystemClock.uptimeMillis();
        // The "no" view is driven by a raw DOWN and UP touch pair at (1,1) rather than
        // performClick.
        no.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        no.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(dialog.isShowing());
        // "No" only closes the dialog; the activity keeps running.
        assertFalse(preview.isFinishing());

        open().findViewById(R.id.yes_activity).performClick();
        assertTrue(preview.isFinishing());
    }
}
