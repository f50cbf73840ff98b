/*
 * Exercises RockerBgView and RockerBgLView in a landscape Robolectric activity. open lays a stick
 * out at 200x200, gives the window focus, records the knob's home centre and its travel, and
 * routes listener reports into reports, so each touch adds to that list in order. touch sends
 * events offset from home, and the asserts compare the knob's centre and reported points, where
 * 128 is an axis's middle and 0 and 255 its ends. setR is static, so tests that set it set it back
 * to false right after building their sticks.
 */
package com.peldaro.widget;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fh.listener.RudderListener;
import com.peldaro.rxdrone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The flight screen's sticks: one-axis travel, the dead zone around the centre, the knob stopping
 * on the rim, the release back home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class RockerTest {
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    /**
     * Collects reports from every stick opened in a test; a second open keeps appending to the
     * same list.
     */
    private final List<Point> reports = new ArrayList<>();
    private View knob;
    private Point home;
    private int travel;

    @Test
    public void rightStickHasADeadZoneAndStopsOnTheRim() {
        RockerBgView stick = new RockerBgView(controller.get(), Robolectric.buildAttributeSet().build());
        open(stick, R.id.rudderBtn, R.id.rudderBtnWheel);
        touch(stick, MotionEvent.ACTION_DOWN, 0, 0);
        // Report 0 comes from the press; this move, an eighth of the travel, still reports the
        // centre.
        touch(stick, MotionEvent.ACTION_MOVE, travel / 8, 0);
        assertEquals(new Point(128, 128), reports.get(1));  // inside the dead zone
        touch(stick, MotionEvent.ACTION_MOVE, travel / 2, 0);
        // The finger's offset maps from -travel..travel onto 0..255: halfway out is about (1.5 *
        // 255) / 2 = 191 for any travel, well above 128.
        assertEquals((int) (travel * 1.5f * 255f / (2 * travel)), reports.get(2).x);
        assertTrue(reports.get(2).x > 147);
        // Three travels right and one down; the knob stops on the rim along that direction, but
        // only its x moves. With travel 40, borderX gives ceil(40 * 120 / sqrt(16000)) =
        // ceil(37.95) = 38.
        touch(stick, MotionEvent.ACTION_MOVE, 3 * travel, travel);  // beyond the rim, up and right
        assertEquals(knobAt(), new Point(home.x + borderX(3 * travel, travel), home.y));  // x only
        touch(stick, MotionEvent.ACTION_MOVE, 3 * travel, 0);
        assertEquals(new Point(home.x + travel, home.y), knobAt());
        assertEquals(new Point(255, 128), reports.get(4));
        touch(stick, MotionEvent.ACTION_UP, 3 * travel, 0);
        assertEquals(home, knobAt());
        assertEquals(new Point(128, 128), reports.get(5));
    }

    @Test
    public void leftStickMovesVerticallyAndIgnoresATouchOffTheWheel() {
        RockerBgLView stick = new RockerBgLView(controller.get(), Robolectric.buildAttributeSet().build());
        open(stick, R.id.rudderBtnV, R.id.rudderBtnWheelV);
        // Two travels out is off the wheel, so the press leaves the stick inactive and reports
        // nothing.
        touch(stick, MotionEvent.ACTION_DOWN, 2 * travel, 0);
        assertFalse(stick.getState());
        assertTrue(reports.isEmpty());
        touch(stick, MotionEvent.ACTION_DOWN, 0, 0);
        assertTrue(stick.getState());
        // Screen y grows downward, so a negative dy is up; the knob stops a travel above home, and
        // the y channel reads 255 there and 0 at the bottom.
        touch(stick, MotionEvent.ACTION_MOVE, 0, -3 * travel);  // up, off the wheel
        assertEquals(new Point(home.x, home.y - travel), knobAt());
        assertEquals(new Point(128, 255), reports.get(1));  // top is full
        touch(stick, MotionEvent.ACTION_MOVE, 0, 3 * travel);
        assertEquals(new Point(128, 0), reports.get(2));
    }

    /** Shows the stick at 200x200 and gives the window focus, when the stick reads its geometry. */
    private void open(ViewGroup stick, int knobId, int wheelId) {
        controller.get().setContentView(stick, new ViewGroup.LayoutParams(200, 200));
        shadowOf(Looper.getMainLooper()).idle();
        // Focus is when the stick reads its geometry, so home and travel are measured after it and
        // after the layout pass run by idle.
        controller.windowFocusChanged(true);
        knob = stick.findViewById(knobId);
        home = knobAt();
        // Half the wheel's width minus 0.8 knob widths, truncated: a 160 px wheel and a 40 px knob
        // give 80 - 32 = 48.
        travel = (int) (stick.findViewById(wheelId).getWidth() / 2 - knob.getWidth() * 0.8);
        assertEquals(new Point(100, 100), home);
        RudderListener listener = new RudderListener() {
            @Override
            public void onSteeringWheelChanged(int action, Point value) {
                reports.add(value);
            }
        };
        // Each stick class has its own setRudderListener, hence the cast by type.
        if (stick instanceof RockerBgView) {
            ((RockerBgView) stick).setRudderListener(listener);
        } else {
            ((RockerBgLView) stick).setRudderListener(listener);
        }
    }

    private Point knobAt() {
        return new Point(knob.getLeft() + knob.getWidth() / 2, knob.getTop() + knob.getHeight() / 2);
    }

    /** x of the rim point towards (dx, dy), rounded away from the centre. */
    private int borderX(int dx, int dy) {
        // Subtracting 1e-9 keeps an x that is a whole number from being pushed up by float error
        // before ceil.
        return (int) Math.ceil(travel * dx / Math.sqrt(dx * dx + dy * dy) - 1e-9);
    }

    private void touch(View stick, int action, int dx, int dy) {
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, home.x + dx, home.y + dy, 0);
        stick.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void sticksMadeWithAStyleKeepTheAxisTheyWereMadeWith() {
        // Both sticks are built while the flag is true and it is cleared before any touch, so the
        // axis must come from the flag at construction.
        RockerBgView.setR(true);  // right-handed: this RockerBgView is vertical, this RockerBgLView horizontal
        RockerBgLView.setR(true);
        RockerBgView vertical = new RockerBgView(controller.get(), Robolectric.buildAttributeSet().build(), 0);
        RockerBgLView horizontal = new RockerBgLView(controller.get(), Robolectric.buildAttributeSet().build(), 0);
        RockerBgView.setR(false);  // sticks made from now on are left-handed
        RockerBgLView.setR(false);
        open(vertical, R.id.rudderBtn, R.id.rudderBtnWheel);
        touch(vertical, MotionEvent.ACTION_DOWN, 0, 0);
        touch(vertical, MotionEvent.ACTION_MOVE, 0, -3 * travel);
        assertEquals(new Point(128, 255), reports.get(1));
        open(horizontal, R.id.rudderBtnV, R.id.rudderBtnWheelV);
        touch(horizontal, MotionEvent.ACTION_DOWN, 0, 0);
        touch(horizontal, MotionEvent.ACTION_MOVE, 3 * travel, 0);
        // reports spans both sticks: the first one's press and move are 0 and 1, so the second
        // one's move is 3.
        assertEquals(new Point(255, 128), reports.get(3));
    }

    @Test
    public void holdKeepsTheThrottleThroughPressReleaseAndRefocus() {
        RockerBgLView left = new RockerBgLView(controller.get(), Robolectric.buildAttributeSet().build());
        open(left, R.id.rudderBtnV, R.id.rudderBtnWheelV);
        left.setHold(true);
        held(left);
        RockerBgView.setR(true);  // right-handed: the throttle is the right stick
        RockerBgView right = new RockerBgView(controller.get(), Robolectric.buildAttributeSet().build());
        RockerBgView.setR(false);
        // The left stick's four reports are dropped so held can compare the whole list again.
        reports.clear();
        open(right, R.id.rudderBtn, R.id.rudderBtnWheel);
        right.setHold(true);
        held(right);
    }

    /** A held throttle on the lower rim: pressed and let go, pushed to the top, then the window refocuses. */
    private void held(View stick) {
        assertEquals(new Point(home.x, home.y + travel), knobAt());
        touch(stick, MotionEvent.ACTION_DOWN, 0, 0);
        touch(stick, MotionEvent.ACTION_UP, 0, 0);
        assertEquals(new Point(home.x, home.y + travel), knobAt());  // a press leaves it there
        touch(stick, MotionEvent.ACTION_DOWN, 0, 0);
        touch(stick, MotionEvent.ACTION_MOVE, 0, -3 * travel);
        touch(stick, MotionEvent.ACTION_UP, 0, -3 * travel);
        assertEquals(new Point(home.x, home.y - travel), knobAt());
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);  // the stick reads its home again
        touch(stick, MotionEvent.ACTION_DOWN, 0, 0);
        touch(stick, MotionEvent.ACTION_MOVE, 0, 0);
        // With hold on the three presses add nothing; the first release reports the bottom, the
        // push up and its release both report the top, and after refocus the move to home reports
        // the centre.
        assertEquals(java.util.Arrays.asList(new Point(128, 0), new Point(128, 255), new Point(128, 255),
                new Point(128, 128)), reports);  // no press reports the centre; release keeps the top
    }

    @Test
    public void leftStickInDrawLineModeReportsFromTheWheelItMovedTo() {
        RockerBgLView stick = new RockerBgLView(controller.get(), Robolectric.buildAttributeSet().build());
        open(stick, R.id.rudderBtnV, R.id.rudderBtnWheelV);
        stick.setDrawLineEnable(true);
        // The wheel has re-centred on the press, so a move to the same point reports the centre
        // though it is half a travel below home.
        touch(stick, MotionEvent.ACTION_DOWN, 0, travel / 2);  // the wheel moves down to the finger
        touch(stick, MotionEvent.ACTION_MOVE, 0, travel / 2);
        assertEquals(new Point(128, 128), reports.get(1));
    }
}
