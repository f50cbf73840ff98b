/*
 * Robolectric tests of the FH camera screens, with the phone on the SSID "SomeFHCam" and a
 * DroneStandIn on port 42308. They cover search and login from MainActivity into PreviewActivity,
 * shots and recordings under external storage and their album, and VideoPlayActivity playback.
 * PlayInfo holds static state that the app sets and the tests assert on, and tearDown zeroes its
 * userID and playType between tests. Started activities are read from Robolectric's queue, and a
 * queued bit-rate or progress poll is counted by dumping the main looper.
 */
package com.peldaro.rxdrone;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.StringBuilderPrinter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.fh.lib.PlayInfo;
import com.micro.util.PreferencesHelper;
import com.peldaro.dialog.RxAlbumDialog;
import com.peldaro.dialog.RxSettingDialog;
import com.peldaro.service.CommunicationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.regex.Pattern;

import standin.DroneStandIn;

import static com.peldaro.rxdrone.TestEnv.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The FH camera branch: device search and login, live preview with record and shot, playback. */
@RunWith(RobolectricTestRunner.class)
public class FhCameraTest {
    private DroneStandIn drone;

    @Before
    public void setUp() throws Exception {
        TestEnv.phone("SomeFHCam", 1L << 32);
        drone = TestEnv.drone(42308);
    }

    @After
    public void tearDown() {
        PlayInfo.userID = 0;
        PlayInfo.playType = 0;
    }

    /** The next started activity that names a screen of this app. */
    private static Intent nextActivity() {
        // Consumes queued intents until it finds one with a component. Intents without one, such
        // as system actions, are dropped, and null means the queue is empty.
        Intent next;
        do {
            next = shadowOf(app()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    private static PreviewActivity preview() {
        return Robolectric.buildActivity(PreviewActivity.class).setup().get();
    }

    /** Opens the start screen with a non-drone SSID and taps the panel the search shows. */
    private Intent searchAndTapPanel(String loginHost) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the search time to find the camera and show the panel before its visibility is
        // checked.
        TestEnv.run(100);
        View panel = main.findViewById(R.id.conntectRL);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The host is written after startup but before the tap, so the login the tap starts goes
        // to loginHost.
        PreferencesHelper.getSharedPreferences(app()).edit()
                .putString(CommunicationService.KEY_DRONE_HOST, loginHost).commit();
        panel.performClick();
        Intent next = nextActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void searchFindsTheCameraAndLoginOpensLivePreview() throws Exception {
        Intent next = searchAndTapPanel(DroneStandIn.DEFAULT_HOST);
        assertTrue(PlayInfo.userID != 0);
        assertEquals(0, PlayInfo.playType);
        // getBooleanExtra defaults to true here, so this passes if "online" is true or missing.
        assertTrue(next.getBooleanExtra("online", true));
    }

    @Test
    public void refusedLoginOpensThePreviewOffline() throws Exception {
        Intent next = searchAndTapPanel("127.0.0.3");
        assertEquals(0, PlayInfo.userID);
        assertEquals(4, PlayInfo.playType);
        // With a default of true, assertFalse can only pass if "online" is present and false.
        assertFalse(next.getBooleanExtra("online", true));
        assertEquals("Please clear process to open", ShadowToast.getTextOfLatestToast());
        // The preview opened from that intent must stay open in offline mode rather than finish.
        assertFalse(Robolectric.buildActivity(PreviewActivity.class, next).setup().get().isFinishing());
    }

    @Test
    public void previewShotAndRecordingShowInItsAlbumAndPlayBack() throws Exception {
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class).setup();
        PreviewActivity activity = controller.get();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        activity.findViewById(R.id.btnLocateShot).performClick();
        File[] shots = dir.listFiles((d, n) -> n.startsWith("JPG_") && n.endsWith(".jpg"));
        assertEquals(1, shots.length);
        assertEquals(shots[0].getName(), ShadowToast.getTextOfLatestToast());
        // A JPEG file starts with the byte 0xFF, so this checks the shot holds image data and not
        // an empty or text file.
        assertEquals(0xFF, firstByte(shots[0]));

        View timeRow = activity.findViewById(R.id.rl_rec_time);
        activity.findViewById(R.id.btn_record).performClick();
        assertEquals(View.VISIBLE, timeRow.getVisibility());
        // 1300 is just over one second, so the recording timer should read one second.
        TestEnv.run(1300);
        assertEquals("00:00:01", ((TextView) activity.findViewById(R.id.tvRecTime)).getText().toString());
        activity.findViewById(R.id.btn_record).performClick();
        // The time row goes INVISIBLE, not GONE, when the recording stops.
        assertEquals(View.INVISIBLE, timeRow.getVisibility());
        File[] videos = dir.listFiles((d, n) -> n.startsWith("REC_") && n.endsWith(".H264"));
        assertEquals(1, videos.length);

        activity.findViewById(R.id.btn_ablum).performClick();
        RxAlbumDialog album = (RxAlbumDialog) ShadowDialog.getLatestDialog();
        TestEnv.run(50);
        // find returns the first shown GridView; in the photo tab it holds only the shot, so the
        // count is 1.
        assertEquals(1, find(album.getWindow().getDecorView(), GridView.class).getAdapter().getCount());  // the shot
        album.findViewById(R.id.btn_video).performClick();
        // It is looked up again after switching tabs because the shown GridView is now the video
        // one.
        GridView grid = find(album.getWindow().getDecorView(), GridView.class);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        TestEnv.run(50);
        ((ViewPager) album.findViewById(R.id.recordViewPager)).findViewWithTag(0).performClick();
        TestEnv.run(50);
        assertEquals(videos[0].getPath(), PlayInfo.pbRecFilePath);
        // The preview must be stopped before the player is built from the next queued intent, and
        // the recording of about one second shows a stop time of 00:00:01.
        controller.pause().stop();
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, nextActivity()).setup().get();
        TestEnv.run(1200);
        assertEquals("00:00:01", ((TextView) player.findViewById(R.id.pbStopTime)).getText().toString());
    }

    @Test
    public void previewKeepsOneSetOfControlsAfterTheMapAnd3DAfterBack() throws Exception {
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class).setup();
        PreviewActivity activity = controller.get();
        activity.findViewById(R.id.btn_map).performClick();
        // Leaving for the map and coming back runs the stop and restart path; the toolbar must not
        // be inflated a second time.
        controller.pause().stop();
        controller.restart().resume();
        View decor = activity.getWindow().getDecorView();
        assertEquals(1, count(decor, R.id.video_toolbar));
        StringBuilder queue = new StringBuilder();
        Looper.getMainLooper().dump(new StringBuilderPrinter(queue), "");
        // One bit-rate poll waits in the main looper's queue.
        assertEquals(1, queue.toString().split(Pattern.quote(activity.bitRateThread.getClass().getName()), -1).length - 1);

        View toolbar = activity.findViewById(R.id.video_toolbar);
        activity.findViewById(R.id.btn3D).performClick();
        assertEquals(View.GONE, toolbar.getVisibility());
        // Back in 3D mode only leaves 3D: the toolbar returns and the activity does not finish.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btn3D).performClick();  // one press brings 3D back
        assertEquals(View.GONE, toolbar.getVisibility());
    }

    @Test
    public void closingThePreviewWhileRecordingStopsTheRecordingAndItsTimer() throws Exception {
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class).setup();
        TextView time = controller.get().findViewById(R.id.tvRecTime);
        controller.get().findViewById(R.id.btn_record).performClick();
        // The 100 let the timer show its first text, which is captured as the baseline.
        TestEnv.run(100);
        String shown = time.getText().toString();
        controller.pause().stop().destroy();
        // 1100 is more than a tick of one second, so a timer still running after destroy would
        // have changed the text.
        TestEnv.run(1100);
        assertEquals(shown, time.getText().toString());
        PreviewActivity again = preview();
        // A fresh preview can start recording again; the second press stops it so no recording is
        // left running.
        again.findViewById(R.id.btn_record).performClick();  // a new recording starts
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_rec_time).getVisibility());
        again.findViewById(R.id.btn_record).performClick();
    }

    @Test
    public void playerUnderAnotherScreenStaysAndResumesWithOneOverlayAndOnePoll() throws Exception {
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class).setup();
        controller.pause().stop();
        // Stopping the player must not start any screen of this app, and null means nothing is
        // queued.
        assertNull(nextActivity());  // no preview pulled over the other screen
        controller.restart().resume();
        VideoPlayActivity activity = controller.get();
        // After restart and resume there must be one progress overlay and one queued progress
        // poll, not two.
        assertEquals(1, count(activity.getWindow().getDecorView(), R.id.pbCurrentTime));
        StringBuilder queue = new StringBuilder();
        Looper.getMainLooper().dump(new StringBuilderPrinter(queue), "");
        assertEquals(1, queue.toString().split(Pattern.quote(activity.updateProgressThread.getClass().getName()), -1).length - 1);
    }

    private static int count(View view, int id) {
        // The root counts too, so a subtree holding the id twice returns 2.
        int n = view.getId() == id ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += count(((ViewGroup) view).getChildAt(i), id);
            }
        }
        return n;
    }

    private static int firstByte(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            // read returns -1 for an empty file, which would fail the 0xFF check.
            return in.read();
        }
    }

    @Test
    public void previewShowsBitRateAndLocationSwitchesViewsAndOpensSettings() throws Exception {
        PreviewActivity activity = preview();
        // The location is fixed before the 4000 run so the status line, rebuilt in that time,
        // holds both the bit rate and the position.
        MapTest.fix(22.5, 113.9);
        TestEnv.run(4000);
        String line = ((TextView) activity.findViewById(R.id.tvBitRate)).getText().toString();
        assertTrue(line.startsWith("BitRate:4096"));
        assertTrue(line.endsWith("Lat: 22.5 Lng: 113.9"));

        View full = activity.findViewById(R.id.btnFullScreen);
        full.performClick();
        // Each press swaps the button's background between the two full-screen images, so two
        // presses bring back the first one.
        assertEquals(R.mipmap.no_full_screen_logo, shadowOf(full.getBackground()).getCreatedFromResId());
        full.performClick();
        assertEquals(R.mipmap.full_screen_logo, shadowOf(full.getBackground()).getCreatedFromResId());

        activity.findViewById(R.id.btn_setting).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RxSettingDialog);
    }

    @Test
    public void albumVideoTapPlaysOnlyThroughVideoPlayActivity() throws Exception {
        // Lower-case "h264", directly under DCIM rather than DCIM/Camera, and the album must still
        // list it.
        File rec = new File(Environment.getExternalStorageDirectory(), "DCIM/REC_1.h264");
        rec.getParentFile().mkdirs();
        writeRecording(rec, 5);
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class).setup();
        PreviewActivity activity = controller.get();
        activity.findViewById(R.id.btn_ablum).performClick();
        RxAlbumDialog album = (RxAlbumDialog) ShadowDialog.getLatestDialog();
        TestEnv.run(50);
        album.findViewById(R.id.btn_video).performClick();
        GridView grid = find(album.getWindow().getDecorView(), GridView.class);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        TestEnv.run(50);
        ViewPager pager = album.findViewById(R.id.recordViewPager);
        pager.findViewWithTag(0).performClick();

        TestEnv.run(50);
        // The tap must end the preview with playType 3 and the file's path set, and queue
        // VideoPlayActivity as the only screen started.
        assertTrue(activity.isFinishing());
        assertEquals(3, PlayInfo.playType);
        assertEquals(rec.getPath(), PlayInfo.pbRecFilePath);
        controller.pause().stop();
        assertEquals(VideoPlayActivity.class.getName(), nextActivity().getComponent().getClassName());
        // A second null read shows nothing else was started, such as a player from the album
        // itself.
        assertNull(nextActivity());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, so the first shown match in child order wins; hidden matches are passed
        // over, and null means none was found.
        if (type.isInstance(view) && view.isShown()) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A recording in the FH stand-in's format: frames of 4-byte length and a JPEG, 10 per second. */
    static void writeRecording(File file, int frames) throws Exception {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < frames; i++) {
                // writeInt is big-endian; each frame takes 8 bytes, so 5 frames make 40 bytes. At
                // 10 frames per second, 30 frames last 3 seconds.
                out.writeInt(4);
                // Just the JPEG start and end markers, the shortest body that begins and ends like
                // a JPEG.
                out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
            }
        }
    }

    @Test
    public void playbackShowsTimesPausesAndNeedsTwoBacks() throws Exception {
        File rec = new File(app().getFilesDir(), "VIDEO_1.H264");
        writeRecording(rec, 30);
        PlayInfo.playType = 3;
        PlayInfo.pbRecFilePath = rec.getPath();
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
        TextView current = activity.findViewById(R.id.pbCurrentTime);
        TestEnv.run(1200);
        // 30 frames at 10 per second give a stop time of 00:00:03; after 1200 the current time
        // reads 00:00:01.
        assertEquals("00:00:03", ((TextView) activity.findViewById(R.id.pbStopTime)).getText().toString());
        assertEquals("00:00:01", current.getText().toString());

        activity.findViewById(R.id.btnPBPlay).performClick();
        TestEnv.run(1000);
        // While paused the current time stays at one second, and after resuming it moves on to
        // two.
        assertEquals("00:00:01", current.getText().toString());
        activity.findViewById(R.id.btnPBPlay).performClick();
        TestEnv.run(1000);
        assertEquals("00:00:02", current.getText().toString());

        pressBack(activity);
        // The first back only shows the double-click toast and leaves the activity open; the
        // second back finishes it.
        assertEquals(app().getString(R.string.id_doubleClickToExit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    private static void pressBack(VideoPlayActivity activity) {
        // Sends both down and up, as a real key press arrives, so handling on either event is
        // covered.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
