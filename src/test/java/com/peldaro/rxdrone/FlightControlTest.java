package com.peldaro.rxdrone;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jieli.lib.stream.tools.CommandHub;
import com.peldaro.widget.MicroTrimView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import standin.DroneStandIn;

import static com.peldaro.rxdrone.TestEnv.app;
import static com.peldaro.rxdrone.TestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The flight screen's jobs, each checked in the flight frames (3/0139) and commands that reach the
 * drone stand-in: sticks on/off and flying, one-key commands, headless and return, speed, hold,
 * trims, gravity and follow, track flight, back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class FlightControlTest {
    private DroneStandIn drone;
    /**
     * Set by launch and reused by tests that close and reopen the screen; tearDown uses it to
     * close whatever is still open.
     */
    private ActivityController<ManualCtrlActivity> controller;
    private ManualCtrlActivity activity;

    @Before
    public void setUp() throws Exception {
        // The second argument is the same value PhotoVideoTest uses, where a 10 MiB value makes
        // photos refused, so here the phone is not short of space.
        TestEnv.phone("wifi_1080P_test", 1L << 32);
        drone = TestEnv.drone(42304);
    }

    @After
    public void tearDown() throws Exception {
        // Tests that close the screen themselves already destroyed it, and destroying it twice
        // would fail, so only a still-live screen is closed.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void joystickOnStreamsTheSticksAndOffStopsThem() throws Exception {
        launch();
        click(R.id.con_rockercon);
        // Ten frames show the sticks are being streamed continuously rather than sent once.
        await(() -> frames().size() >= 10);
        List<String> log = drone.getFlightLog();
        // The frames follow the "0068 1" entry in a fixed order: "0129 1" comes next, then the
        // first frame with channels 1 and 2 at 80 and channels 3 and 4 at 00.
        int on = log.indexOf("0068 1");
        assertEquals("0129 1", log.get(on + 1));
        assertEquals("0139 6680800000000099", log.get(on + 2));

        click(R.id.con_rockercon);
        await(() -> drone.getFlightLog().contains("0129 0"));
        // Counts the frames once the off entry is logged; the count must not grow over the next
        // 300 ms, which proves streaming stopped.
        int sent = frames().size();
        TestEnv.run(300);
        assertEquals(sent, frames().size());
        assertTrue(drone.getFlightLog().contains("0068 0"));
    }

    @Test
    public void sticksFillTheStreamedChannels() throws Exception {
        launch();
        click(R.id.con_rockercon);
        View right = activity.findViewById(R.id.rightRudder);
        View left = activity.findViewById(R.id.leftRudder);
        // 500 px is far past the wheel's rim, so the stick is pushed to its limit and the channel
        // saturates at FF.
        drag(right, 500, 0);  // right stick to the right rim: channel 1 full
        drag(left, 0, -500);  // left stick to the top: channel 2 full
        // 66FFFF means channels 1 and 2 are both at FF; after release, both return to 80, the
        // middle of 0–255.
        await(() -> last().startsWith("66FFFF"));
        release(right);
        release(left);
        await(() -> last().startsWith("668080"));
    }

    @Test
    public void rightHandModeSwapsTheAxes() throws Exception {
        // With right-handed mode saved, the axes swap: vertical on the right stick drives channel
        // 2, and horizontal on the left stick drives channel 1.
        launchRightHanded();
        click(R.id.con_rockercon);
        drag(activity.findViewById(R.id.rightRudder), 0, -500);  // right stick now moves up: channel 2
        // Channel 1 stays at 80 until the left stick moves; the next await then needs both
        // channels at FF.
        await(() -> last().startsWith("6680FF"));
        drag(activity.findViewById(R.id.leftRudder), 500, 0);  // left stick now moves sideways: channel 1
        await(() -> last().startsWith("66FFFF"));
    }

    @Test
    public void oneKeyCommandsSendTheirFlagsWhichClearASecondLater() throws Exception {
        launch();
        int[] buttons = {R.id.con_takeoff, R.id.con_land, R.id.con_stop, R.id.con_roll, R.id.con_calibration, R.id.con_arm};
        // Flags add up until cleared; arm (setLock) replaces the byte with 04.
        String[] flags = {"01", "03", "07", "27", "A7", "04"};
        // The sticks are off here, so a frame is sent only when a button is pressed, and the n-th
        // press yields exactly n frames.
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            final int n = i + 1;
            await(() -> frames().size() == n);
            assertEquals(flags[i], last().substring(10, 12));
        }
        // After 1100 ms the accumulated flags have cleared, so the seventh frame carries
        // take-off's 01 alone instead of adding to 04.
        TestEnv.run(1100);
        click(R.id.con_takeoff);
        await(() -> frames().size() == 7);
        assertEquals("01", last().substring(10, 12));
    }

    @Test
    public void headlessAndReturnToggleTheirBits() throws Exception {
        launch();
        int[] buttons = {R.id.con_nohead, R.id.con_return, R.id.con_return, R.id.con_nohead};
        // Headless sets 10 in the flag byte, return adds 04 to make 14, a second return drops back
        // to 10, and a second headless clears to 00. The byte before the closing 99 takes the same
        // value each time.
        String[] frames = {"6680808080101099", "6680808080141499", "6680808080101099", "6680808080000099"};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            final int n = i + 1;
            await(() -> frames().size() == n);
            assertEquals(frames[i], last());
        }
    }

    @Test
    public void speedLevelSetsTheChannelRange() throws Exception {
        launch();
        Button speed = activity.findViewById(R.id.con_speed);
        String[] labels = {"60%", "100%", "30%"};
        // At 60 % a full-right 255 is capped at CE (206), at 100 % it stays FF, and at 30 % it is
        // capped at A6 (166). The label sequence shows each click advances the speed level.
        String[] fullRight = {"CE", "FF", "A6"};  // 255 clamped to 206, kept, clamped to 166
        View right = activity.findViewById(R.id.rightRudder);
        for (int i = 0; i < 3; i++) {
            speed.performClick();
            assertEquals(labels[i], speed.getText().toString());
            // The stick is still held when take-off fires, so the single frame sent by take-off
            // carries the clamped channel 1.
            drag(right, 500, 0);  // held there while take-off is pressed
            click(R.id.con_takeoff);
            final int n = i + 1;
            await(() -> frames().size() == n);
            assertEquals(fullRight[i], last().substring(2, 4));
        }
    }

    @Test
    public void altitudeHoldParksTheThrottleAndHidesTheOneKeyButtons() throws Exception {
        launch();
        View knob = activity.findViewById(R.id.rudderBtnV);
        // The throttle knob's resting top edge is noted so the test can check it drops under hold
        // and returns when hold is turned off.
        int home = knob.getTop();
        click(R.id.con_posthold);
        assertTrue(knob.getTop() > home);  // the throttle knob sits on the lower rim
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.con_takeoff).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.con_land).getVisibility());
        click(R.id.con_arm);
        await(() -> frames().size() == 1);
        // Characters 6–8 are channel 3, which hold pins at 00 even though arm sends a frame.
        assertEquals("00", last().substring(6, 8));  // channel 3 held at 0
        click(R.id.con_posthold);
        assertEquals(home, knob.getTop());
    }

    @Test
    public void trimsStepTheChannelsAreSavedAndComeBackOnResume() throws Exception {
        // saveparam must be on for trim positions to be written to and read back from the data
        // preferences.
        app().getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("saveparam", true).commit();
        launch();
        MicroTrimView trim = activity.findViewById(R.id.trim_1);
        for (int i = 0; i < 5; i++) {
            trim.findViewById(R.id.addBtn).performClick();
        }
        // Five presses from the middle 128 give 133, stored under trim1.
        assertEquals(133, app().getSharedPreferences("data", Context.MODE_PRIVATE).getInt("trim1", 0));
        click(R.id.con_takeoff);
        await(() -> frames().size() == 1);
        // 0x82 is 130, which is 128 plus 2; per the comment, 40 % of +5 gives 2.
        assertEquals("82", last().substring(8, 10));  // channel 4 moved by 40 % of +5

        controller.pause().stop().destroy();
        // The second launch reads the same preferences, so both the trim view and the sent channel
        // 4 must match what was set before the screen was destroyed.
        launch();
        assertEquals(133, ((MicroTrimView) activity.findViewById(R.id.trim_1)).getPosition());
        click(R.id.con_takeoff);
        await(() -> frames().size() == 2);
        assertEquals("82", last().substring(8, 10));
    }

    @Test
    public void rightHandTrimsComeBackOnTheirChannel() throws Exception {
        app().getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("saveparam", true).commit();
        // In right-handed mode trim_1 is stored under trim2, so three presses save 131 there
        // instead of under trim1.
        launchRightHanded();
        MicroTrimView trim = activity.findViewById(R.id.trim_1);
        for (int i = 0; i < 3; i++) {
            trim.findViewById(R.id.addBtn).performClick();
        }
        assertEquals(131, app().getSharedPreferences("data", Context.MODE_PRIVATE).getInt("trim2", 0));
        click(R.id.con_takeoff);
        await(() -> frames().size() == 1);
        String before = last();

        controller.pause().stop().destroy();
        // Reopened through launch, which leaves the saved right flag as it was, trim_1 shows 131
        // and trim_2 the middle 128, and the frame is unchanged from before the restart.
        launch();
        assertEquals(131, ((MicroTrimView) activity.findViewById(R.id.trim_1)).getPosition());
        assertEquals(128, ((MicroTrimView) activity.findViewById(R.id.trim_2)).getPosition());
        click(R.id.con_takeoff);
        await(() -> frames().size() == 2);
        assertEquals(before, last());
    }

    @Test
    public void gravityTiltMovesTheStickAndFillsTheFrame() throws Exception {
        // The sensor is registered before launch, so the screen finds it when it starts listening.
        Sensor accelerometer = accelerometer();
        launch();
        View knob = activity.findViewById(R.id.rudderBtn);
        int home = knob.getLeft();
        click(R.id.con_zhongli);
        // In landscape, device y is the screen's x, so 9.8 on y is a full tilt to the right and
        // moves the direction knob off its home.
        tilt(accelerometer, 0, 9.8f, 0);  // tipped fully to the right
        assertTrue(knob.getLeft() != home);
        click(R.id.con_takeoff);
        await(() -> frames().size() == 1);
        // A6 is the 30 % cap on a full channel 1, the same value as the slowest speed level in
        // speedLevelSetsTheChannelRange.
        assertEquals("A6", last().substring(2, 4));  // channel 1 full, at the 30 % range
        click(R.id.con_zhongli);
        // Turning gravity off puts the knob back at the position recorded before it was turned on.
        assertEquals(home, knob.getLeft());
    }

    @Test
    public void followSendsTheStepFrames() throws Exception {
        Sensor accelerometer = accelerometer();
        launch();
        click(R.id.con_fol);
        // With follow on, one tilt event is enough for the screen to start sending frames without
        // any further input.
        tilt(accelerometer, -5f, 0, 12f);  // a step while tipped forward
        await(() -> frames().size() == 140);
        assertEquals("66", last().substring(0, 2));
        // Characters 4–6 are channel 2, which reaches the 30 % cap A6.
        assertEquals("A6", last().substring(4, 6));  // channel 2 in the top band, at the 30 % range
    }

    @Test
    public void followRefusesHoldAndGravity() throws Exception {
        Sensor accelerometer = accelerometer();
        launch();
        click(R.id.con_fol);
        click(R.id.con_posthold);
        // With follow active, the hold button only shows the isfollow toast and keeps take-off
        // visible, so hold was not turned on.
        assertEquals(app().getString(R.string.isfollow), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.con_takeoff).getVisibility());
        // Clears the toast record so the next assertion sees a toast from the gravity click, not
        // the one left by hold.
        ShadowToast.reset();
        click(R.id.con_zhongli);
        assertEquals(app().getString(R.string.isfollow), ShadowToast.getTextOfLatestToast());
        View knob = activity.findViewById(R.id.rudderBtn);
        int home = knob.getLeft();
        // Gravity was refused, so a full right tilt leaves the knob where it was.
        tilt(accelerometer, 0, 9.8f, 0);
        assertEquals(home, knob.getLeft());
    }

    @Test
    public void trackFlightKnobFollowsTheDrawnPath() throws Exception {
        launch();
        click(R.id.con_rockercon);
        click(R.id.con_drawline);
        View path = activity.findViewById(R.id.rocker_pathview);
        assertEquals(View.VISIBLE, path.getVisibility());
        float x = path.getWidth() / 2f;
        float y = path.getHeight() / 2f;
        send(path, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 8; i++) {
            // Each move goes 20 px further right until it is capped at x, so the finger ends on
            // the path view's right edge and stays there.
            send(path, MotionEvent.ACTION_MOVE, x + Math.min(20 * i, x), y);  // out to the edge, then stays
        }
        send(path, MotionEvent.ACTION_UP, x + x, y);
        // The knob replays the drawn path: channel 1 reaches FF at the path's end with channel 2
        // unchanged at 80, then both return to 80 when the path finishes.
        await(() -> last().startsWith("66FF80"));  // the knob reached the path's right end
        await(() -> last().startsWith("668080"));  // and was released at the end
        click(R.id.con_drawline);
        // Turning track flight off hides the path view entirely, as GONE rather than INVISIBLE.
        assertEquals(View.GONE, path.getVisibility());
    }

    @Test
    public void trackFlightInRightHandModeFliesTheDirectionStick() throws Exception {
        launchRightHanded();
        click(R.id.con_rockercon);
        click(R.id.con_drawline);
        // Right-handed mode uses the other path view, and only channel 1 is checked because the
        // path drives the direction stick.
        View path = activity.findViewById(R.id.rocker_pathviewV);
        assertEquals(View.VISIBLE, path.getVisibility());
        float x = path.getWidth() / 2f;
        float y = path.getHeight() / 2f;
        send(path, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 8; i++) {
            send(path, MotionEvent.ACTION_MOVE, x + Math.min(20 * i, x), y);
        }
        send(path, MotionEvent.ACTION_UP, x + x, y);
        await(() -> last().startsWith("66FF"));  // channel 1 flew to the path's right end
        await(() -> last().startsWith("6680"));
        click(R.id.con_drawline);
        assertEquals(View.GONE, path.getVisibility());
        View stick = activity.findViewById(R.id.leftRudder);
        // After track flight ends, a drag from the left stick's wheel centre must again saturate
        // channel 1, showing its home was restored.
        drag(stick, 500, 0);  // the stick's home is back on its wheel: the rim gives full channel 1
        await(() -> last().startsWith("66FF"));
        release(stick);
        await(() -> last().startsWith("6680"));
    }

    @Test
    public void backButtonsCloseTheScreenAndBackKeyNeedsTwoPresses() throws Exception {
        launch();
        click(R.id.con_backcar);
        assertTrue(activity.isFinishing());
        // Each of the three cases starts on a fresh screen, so the previous one is destroyed
        // first.
        controller.pause().stop().destroy();

        launch();
        click(R.id.con_back);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        launch();
        pressBack();
        // The first back press only shows the exit toast and leaves the screen open; the second
        // press closes it.
        assertEquals(app().getString(R.string.id_doubleClickToExit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closedScreenLeavesNoWifiPoll() throws Exception {
        // Snapshots the existing threads so that only threads started by the screen are checked
        // afterwards.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        launch();
        // A restart after stop models coming back from another screen, which must not leave an
        // extra poll running.
        controller.pause().stop().restart().resume();  // back from the Wi-Fi settings
        controller.pause().stop().destroy();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-" plus a number, so every new timer thread
            // must end within 2 seconds of destroy.
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
                thread.join(2000);
                assertFalse(thread.getName(), thread.isAlive());
            }
        }
    }

    /** Opens the flight screen from the start screen with handedness Right saved. */
    private void launchRightHanded() throws Exception {
        // The flag is saved before MainActivity starts, so the start button builds an intent for
        // right-handed flying.
        app().getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("right", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.startBtn).performClick();
        // Uses the exact intent the start screen would send rather than building one by hand.
        launch(shadowOf(main).getNextStartedActivity());
    }

    private void launch() throws Exception {
        // Opens the screen directly with the online extra set to true, skipping the start screen.
        launch(new Intent(app(), ManualCtrlActivity.class).putExtra("online", true));
    }

    /** Opens the flight screen as the phone does: the window gets focus after resume. */
    private void launch(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(ManualCtrlActivity.class, intent).setup();
        // Focus is given after setup, as on a device, because window focus only arrives once the
        // screen has resumed.
        controller.windowFocusChanged(true);
        activity = controller.get();
        // Waits until the command link is active, then gives the screen 200 ms more, so the first
        // command of a test is not sent before the link is up.
        await(() -> CommandHub.getInstance().isActive());
        TestEnv.run(200);
    }

    private void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        // 25 ms lets the click's work finish before the next step.
        TestEnv.run(25);
    }

    private void pressBack() {
        // The back key is handled by dispatchKeyEvent, so both the down and the up events are
        // sent, as a real key press would.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The payloads of the flight frames the drone got, in order. */
    private List<String> frames() {
        List<String> frames = new ArrayList<>();
        for (String entry : drone.getFlightLog()) {
            // Only flight-frame entries count, and the five-character "0139 " prefix is cut off,
            // so the indexes used by the tests start at the payload.
            if (entry.startsWith("0139 ")) {
                frames.add(entry.substring(5));
            }
        }
        return frames;
    }

    private String last() {
        List<String> frames = frames();
        // An empty string when nothing has been sent yet means startsWith checks simply keep
        // polling.
        return frames.isEmpty() ? "" : frames.get(frames.size() - 1);
    }

    /** Presses a stick at its wheel's centre and moves it by (dx, dy), keeping it pressed. */
    private static void drag(View stick, float dx, float dy) {
        // The stick's first child is its wheel, and the touch starts at the wheel's centre so that
        // (dx, dy) is measured from the stick's home.
        View wheel = ((ViewGroup) stick).getChildAt(0);
        float x = wheel.getLeft() + wheel.getWidth() / 2f;
        float y = wheel.getTop() + wheel.getHeight() / 2f;
        send(stick, MotionEvent.ACTION_DOWN, x, y);
        send(stick, MotionEvent.ACTION_MOVE, x + dx, y + dy);
    }

    private static void release(View stick) {
        // Only the UP action matters here; it lets the stick spring back to its centre.
        send(stick, MotionEvent.ACTION_UP, 0, 0);
    }

    private static void send(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, and the event is recycled once it
        // has been dispatched.
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The phone's accelerometer, there before the screen starts listening. The screen is in
     * landscape (rotation 90): device y is the screen's x, device x the screen's y.
     */
    private static Sensor accelerometer() {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager manager = shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE));
        // Once added, the sensor appears in the system sensor manager, so the screen registers a
        // listener for it when it starts.
        manager.addSensor(sensor);
        return sensor;
    }

    private static void tilt(Sensor sensor, float x, float y, float z) throws Exception {
        ShadowSensorManager manager = shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE));
        // The event goes straight to the registered listeners with the given x, y, z values and a
        // current timestamp.
        manager.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[]{x, y, z}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        // The 25 ms wait lets the screen move the knob before the test reads it.
        TestEnv.run(25);
    }
}
