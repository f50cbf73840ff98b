package com.peldaro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * Track flight overlay on a rocker: the user draws a path on it, then the rocker's knob is moved
 * along the drawn points, one every 40 ms, as a finger would move it, so the rocker reports the
 * channel values through its RudderListener. The animation ends with a release and
 * finishFlyAnim.
 */
public class PathView extends View {
    /** Time between two points of the animation, the period of the flight frames. */
    private static final int STEP_MS = 40;

    private View rocker;
    private final List<Point> points = new ArrayList<Point>();
    private final Path path = new Path();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean isFlying = false;
    private int flyIndex;
    private long downTime;

    private final Runnable flyStep = new Runnable() {
        @Override
        public void run() {
            if (!isFlying) {
                return;
            }
            flyIndex++;
            if (flyIndex < points.size()) {
                sendToRocker(MotionEvent.ACTION_MOVE, points.get(flyIndex));
                invalidate();
                handler.postDelayed(this, STEP_MS);
            } else {
                isFlying = false;
                sendToRocker(MotionEvent.ACTION_UP, points.get(points.size() - 1));
                finishFlyAnim();
            }
        }
    };

    public PathView(Context context) {
        super(context);
        init();
    }

    public PathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PathView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(6);
        dotPaint.setColor(Color.RED);
    }

    /**
     * The rocker whose knob follows the drawn path.
     */
    public void setRocker(View rocker) {
        this.rocker = rocker;
    }

    /**
     * Stops a running flight and clears the path. A flight stopped half way releases the knob,
     * so the rocker reports its centre again.
     */
    public void finishFlyAnim() {
        handler.removeCallbacks(flyStep);
        if (isFlying) {
            isFlying = false;
            sendToRocker(MotionEvent.ACTION_UP, points.get(flyIndex));
        }
        points.clear();
        path.reset();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                finishFlyAnim();
                points.add(new Point(x, y));
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                points.add(new Point(x, y));
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                points.add(new Point(x, y));
                path.lineTo(x, y);
                startFly();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Presses the knob at the first point, then moves it through the others.
     */
    private void startFly() {
        if (rocker == null) {
            return;
        }
        isFlying = true;
        flyIndex = 0;
        downTime = SystemClock.uptimeMillis();
        sendToRocker(MotionEvent.ACTION_DOWN, points.get(0));
        handler.postDelayed(flyStep, STEP_MS);
    }

    /**
     * Hands a touch at a point of this view to the rocker, in the rocker's coordinates.
     */
    private void sendToRocker(int action, Point p) {
        if (rocker == null) {
            return;
        }
        float x = p.x;
        float y = p.y;
        View v = this;
        while (v != rocker) {
            x += v.getLeft() - v.getScrollX();
            y += v.getTop() - v.getScrollY();
            ViewParent parent = v.getParent();
            if (!(parent instanceof View)) {
                break;
            }
            v = (View) parent;
        }
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        rocker.onTouchEvent(event);
        event.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, linePaint);
        if (isFlying) {
            Point p = points.get(flyIndex);
            canvas.drawCircle(p.x, p.y, 12, dotPaint);
        }
    }
}
