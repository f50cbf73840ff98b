package com.peldaro.widget;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.fh.util.Common;
import com.fh.util.MsgCallback;

/**
 * Gravity and follow control: reads the accelerometer (and the compass for a heading) and reports
 * the phone's tilt as two stick channels, plus a detected step while following, in a Message with
 * what 131077.
 */
public class MotionView extends View implements SensorEventListener {
    private static final int MSG_MOTION = Common.MOTION_VALUE;

    /** Tilt that gives a full stick deflection (45 degrees). */
    private static final float FULL_TILT = SensorManager.GRAVITY_EARTH * 0.7071f;
    /** Acceleration above gravity that counts as the peak of a step. */
    private static final float STEP_PEAK = 2.5f;
    /** Shortest time between two steps, in ms. */
    private static final long STEP_GAP = 300;

    private SensorManager mSensorManager;
    private MsgCallback msgCallback;
    private boolean grayFlag = false;
    private boolean followFlag = false;

    private float[] gravity;
    private float[] geomagnetic;
    private boolean stepArmed = true;
    private long lastStep = 0;

    public MotionView(Context context) {
        super(context);
    }

    public MotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MotionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMsgCallback(MsgCallback callback) {
        msgCallback = callback;
    }

    /**
     * Gravity mode: the channels follow the tilt.
     */
    public void setGrayFlagr(boolean flag) {
        grayFlag = flag;
    }

    /**
     * Follow mode: the channels follow the tilt and steps are reported.
     */
    public void setFollowFlag(boolean flag) {
        followFlag = flag;
    }

    public void startSensor() {
        mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (accelerometer != null) {
            mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
        if (magnetic != null) {
            mSensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void finishSensor() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values.clone();
            return;
        }
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        gravity = event.values.clone();

        // Device axes to screen axes, so right and up are the screen's in any rotation.
        float sx;
        float sy;
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                sx = -gravity[1];
                sy = gravity[0];
                break;
            case Surface.ROTATION_180:
                sx = -gravity[0];
                sy = -gravity[1];
                break;
            case Surface.ROTATION_270:
                sx = gravity[1];
                sy = -gravity[0];
                break;
            default:
                sx = gravity[0];
                sy = gravity[1];
                break;
        }

        // Centred on 128. Right edge down raises channel 1; top edge down lowers channel 2, as
        // the knob moving up the screen does.
        int channel1 = 128;
        int channel2 = 128;
        if (grayFlag || followFlag) {
            channel1 = toChannel(-sx);
            channel2 = toChannel(sy);
        }

        int degree = 0;
        if (geomagnetic != null) {
            float[] r = new float[9];
            if (SensorManager.getRotationMatrix(r, null, gravity, geomagnetic)) {
                float[] orientation = new float[3];
                SensorManager.getOrientation(r, orientation);
                degree = ((int) Math.toDegrees(orientation[0]) + 360) % 360;
            }
        }

        boolean step = false;
        if (followFlag) {
            float g = (float) Math.sqrt(gravity[0] * gravity[0] + gravity[1] * gravity[1]
                    + gravity[2] * gravity[2]);
            long now = SystemClock.uptimeMillis();
            if (stepArmed && g > SensorManager.GRAVITY_EARTH + STEP_PEAK && now - lastStep > STEP_GAP) {
                step = true;
                stepArmed = false;
                lastStep = now;
            } else if (g < SensorManager.GRAVITY_EARTH) {
                stepArmed = true;
            }
        }

        if (msgCallback != null) {
            Message msg = new Message();
            msg.what = MSG_MOTION;
            Bundle bundle = new Bundle();
            bundle.putByte("Channel1", (byte) channel1);
            bundle.putByte("Channel2", (byte) channel2);
            bundle.putInt("degree", degree);
            bundle.putBoolean("step", step);
            msg.setData(bundle);
            msgCallback.onCallback(msg);
        }
    }

    private static int toChannel(float a) {
        float f = Math.max(-1f, Math.min(1f, a / FULL_TILT));
        return Math.round(128 + f * (f < 0 ? 128 : 127));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
