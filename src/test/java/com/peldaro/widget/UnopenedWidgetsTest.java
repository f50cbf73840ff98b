/*
 * Uses CtrlSettingView, RockerView and LeftRockerBgView as a caller would and checks their
 * outputs. One shared RudderListener records each reported point and fails any report whose action
 * is not 1. RockerView is fed points directly, while LeftRockerBgView is laid out at 200x200,
 * focused so it reads its geometry, and driven with touch events at absolute coordinates.
 * CtrlSettingView is checked through the Messages it hands to its MsgCallback.
 */
package com.peldaro.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fh.listener.RudderListener;
import com.fh.util.MsgCallback;
import com.peldaro.rxdrone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The widgets that no screen opens yet: CtrlSettingView, RockerView and LeftRockerBgView, used as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class UnopenedWidgetsTest {
    private final List<Point> reports = new ArrayList<>();
    /**
     * The assert inside the callback fails the test from within the widget's own call if a report
     * uses another action.
     */
    private final RudderListener listener = new RudderListener() {
        @Override
        public void onSteeringWheelChanged(int action, Point value) {
            assertEquals(1, action);
            reports.add(value);
        }
    };

    /**
     * Each call builds and sets up a fresh activity, so every widget gets its own context.
     */
    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void ctrlSettingViewReportsAllFourValuesOnEachChange() {
        CtrlSettingView view = new CtrlSettingView(activity());
        final List<Message> messages = new ArrayList<>();
        view.setMsgCallback(new MsgCallback() {
            @Override
            public void onCallback(Message msg) {
                messages.add(msg);
            }
        });
        ((RxSeekBar) view.findViewById(R.id.trim1)).setPosition(200);
        ((RxSeekBar) view.findViewById(R.id.trim2)).setPosition(100);
        ((RxSeekBar) view.findViewById(R.id.trim4)).setPosition(10);
        ((RxSeekBar) view.findViewById(R.id.sensitivity)).setPosition(64);

        // One message per setPosition, four in all, and each carries all four values, not only the
        // one that changed.
        assertEquals(4, messages.size());
        Message last = messages.get(3);
        assertEquals(131079, last.what);
        Bundle data = last.getData();
        // getByte gives a signed byte, so 200 returns as -56 and is compared as (byte) 200; the
        // other values are below 128 and fit unchanged.
        assertEquals((byte) 200, data.getByte("Channel1Trim"));
        assertEquals(100, data.getByte("Channel2Trim"));
        assertEquals(10, data.getByte("Channel4Trim"));
        assertEquals(64, data.getByte("Sensitivity"));
        // Before sensitivity moved, the first report carried its start value 0x20.
        assertEquals(0x20, messages.get(0).getData().getByte("Sensitivity"));
    }

    @Test
    public void rockerViewReportsTheAveragedChannelsOfItsStyledWheel() {
        RockerView rocker = new RockerView(activity(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rudderWheelRadius, "100")
                .addAttribute(R.attr.rudderX, "150")
                .addAttribute(R.attr.rudderY, "150").build());
        rocker.setRudderListener(listener);
        // Wheel square 50..250: (100, 50) is a quarter across and at the top, channels (64, 0).
        for (int i = 0; i < 9; i++) {
            // Each call adds one sample: the first report is (64 + 8 * 0) / 9, about 7, and after
            // nine equal samples the average reaches 64.
            rocker.setRockerPosition(new Point(100, 50));
        }
        assertEquals(new Point(7, 0), reports.get(0));  // nine-sample average, starting from zeros
        assertEquals(new Point(64, 0), reports.get(8));
    }

    /**
     * NATIVE graphics mode makes the Canvas really draw into the bitmap, so its pixels can be read
     * back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rockerViewMadeInCodeDrawsItsWheelAndKnob() {
        RockerView rocker = new RockerView(activity());
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        rocker.draw(new Canvas(bitmap));
        // The probe point lies 128 px right of (185, 185).
        assertEquals(Color.CYAN, bitmap.getPixel(185 + 128, 185));  // the rim around the default centre
        rocker.setRudderListener(listener);
        for (int i = 0; i < 9; i++) {
            // Feeding getCtrlPoint back as the position keeps the knob on the centre; by the ninth
            // sample the average is mid-channel.
            rocker.setRockerPosition(rocker.getCtrlPoint());
        }
        assertEquals(new Point(128, 128), reports.get(8));  // the knob on the centre is mid-channel

        bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        new RockerView(activity(), Robolectric.buildAttributeSet().build(), 0).draw(new Canvas(bitmap));
        // With the three-argument constructor the probe lies 255 px left of (300, 300) instead.
        assertEquals(Color.CYAN, bitmap.getPixel(300 - 255, 300));  // the styled default wheel
    }

    @Test
    public void leftRockerKnobFollowsTheTouchOnBothAxes() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        LeftRockerBgView rocker = new LeftRockerBgView(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(rocker, new ViewGroup.LayoutParams(200, 200));
        shadowOf(Looper.getMainLooper()).idle();  // laid out
        controller.windowFocusChanged(true);  // the rocker reads its geometry
        rocker.setRudderListener(listener);
        View knob = rocker.findViewById(R.id.rudderBtn);
        int r = knob.getWidth() / 2;
        Point home = new Point(knob.getLeft() + r, knob.getTop() + r);
        // As in the stick tests: half the wheel width minus 0.8 knob widths, truncated to whole
        // pixels.
        int travel = (int) (rocker.findViewById(R.id.rudderBtnWheel).getWidth() / 2 - knob.getWidth() * 0.8);
        assertEquals(new Point(100, 100), home);

        touch(rocker, MotionEvent.ACTION_DOWN, 100, 100);
        // Up and right, inside the travel circle: the knob's centre goes to the finger.
        int dx = travel / 3;
        int dy = -travel / 2;
        // The finger is sqrt(1/9 + 1/4), about 0.6 travel, from home, inside the circle, so the
        // knob is not clamped.
        touch(rocker, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
        assertEquals(new Point(100 + dx, 100 + dy), new Point(knob.getLeft() + r, knob.getTop() + r));
        Point moved = reports.get(1);
        // x scales by 256 and y by 255: with travel 48, dx 16 and dy -24 give 64 * 256 / 96 = 170
        // and 72 * 255 / 96 = 191.
        assertEquals((int) ((travel + dx) * 256f / (2 * travel)), moved.x);
        assertEquals((int) ((travel - dy) * 255f / (2 * travel)), moved.y);  // up is more

        touch(rocker, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
        assertEquals(home, new Point(knob.getLeft() + r, knob.getTop() + r));
        assertEquals(new Point(128, 128), reports.get(2));
        // Press, move and release each added exactly one report.
        assertEquals(3, reports.size());

        // Track flight: the path view shows, and leaving draw-line mode hides it and puts the wheel
        // back on the home centre.
        View path = rocker.findViewById(R.id.rocker_pathview);
        rocker.setPathViwVisib(true);
        assertEquals(View.VISIBLE, path.getVisibility());
        rocker.setDrawLineEnable(true);
        // In draw-line mode this press moves the wheel under the finger, the offset that the last
        // assert checks is undone.
        touch(rocker, MotionEvent.ACTION_DOWN, 100 + dx, 100 + dy);
        rocker.setDrawLineEnable(false);
        rocker.setPathViwVisib(false);
        assertEquals(View.GONE, path.getVisibility());
        View wheel = rocker.findViewById(R.id.rudderBtnWheel);
        assertEquals(home, new Point((wheel.getLeft() + wheel.getRight()) / 2, (wheel.getTop() + wheel.getBottom()) / 2));
    }

    @Test
    public void leftRockerFromItsStyleConstructorKeepsHeldAndDrawLineValues() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        LeftRockerBgView rocker = new LeftRockerBgView(controller.get(), Robolectric.buildAttributeSet().build(), 0);
        controller.get().setContentView(rocker, new ViewGroup.LayoutParams(200, 200));
        shadowOf(Looper.getMainLooper()).idle();
        controller.windowFocusChanged(true);
        rocker.setRudderListener(listener);
        View knob = rocker.findViewById(R.id.rudderBtn);
        int travel = (int) (rocker.findViewById(R.id.rudderBtnWheel).getWidth() / 2 - knob.getWidth() * 0.8);

        // Two travels right of centre is off the wheel, so neither this press nor the move reports
        // and the knob's x stays 100.
        touch(rocker, MotionEvent.ACTION_DOWN, 100 + 2 * travel, 100);  // off the wheel: ignored
        touch(rocker, MotionEvent.ACTION_MOVE, 100 + 3 * travel, 100);
        assertEquals(0, reports.size());
        assertEquals(100, (knob.getLeft() + knob.getRight()) / 2);
        // The release ends the ignored gesture before the reports are cleared.
        touch(rocker, MotionEvent.ACTION_UP, 100 + 3 * travel, 100);

        reports.clear();
        // At speed 0 a full push up reports y 166 instead of 255, and with hold on the release
        // keeps that value.
        rocker.setSpeed(0);
        rocker.setHold(true);  // the knob waits at the bottom, y 90 at low speed
        touch(rocker, MotionEvent.ACTION_DOWN, 100, 100);
        touch(rocker, MotionEvent.ACTION_MOVE, 100, 100 - 3 * travel);
        touch(rocker, MotionEvent.ACTION_UP, 100, 100 - 3 * travel);
        assertEquals(new Point(128, 90), reports.get(0));
        assertEquals(new Point(128, 166), reports.get(1));
        assertEquals(new Point(128, 166), reports.get(2));  // held at the top
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);  // home is read again from the layout, not the held knob

        rocker.setHold(false);
        rocker.setSpeed(2);
        rocker.setDrawLineEnable(true);
        touch(rocker, MotionEvent.ACTION_DOWN, 100, 110);  // the wheel comes 10 px down
        // After the three held reports the press is report 3 and this move report 4; the finger is
        // 5 px above the moved wheel's centre, so with travel 48 y is 53 * 255 / 96 = 140.
        touch(rocker, MotionEvent.ACTION_MOVE, 100, 105);
        assertEquals(new Point(128, (int) ((travel + 5) * 255f / (2 * travel))), reports.get(4));
    }

    /**
     * Unlike the RockerTest helper, x and y are absolute coordinates in the view.
     */
    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
