/*
 * Hosts two sticks injected from the view_rx_manual layout and folds their callbacks into four
 * channel bytes, which sendValue packs into a Bundle on a Message for the MsgCallback. The static
 * SETRIGHT flag decides which stick feeds channel1 with its x and which feeds channel2 with its y;
 * channel3 and channel4 are only set at declaration and stay at -128. The instance flag isRight
 * separately picks which stick gets draw-line, path-visibility, hold and press-state calls. Speed,
 * positions and the operate flag are forwarded to the sticks.
 */
package com.peldaro.widget;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.fh.listener.RudderListener;
import com.fh.util.Common;
import com.fh.util.MsgCallback;
import com.micro.ViewUtils;
import com.micro.view.annotation.ViewInject;
import com.peldaro.rxdrone.R;

public class ManualView extends RelativeLayout {
    /**
     * Static, so setIsRight changes the channel routing for every ManualView at once.
     */
    private static boolean SETRIGHT = false;

    private boolean isRight = false;
    private int cbRadius = 0;//摇臂的半径
    private int bgRadius = 0;//背景的半径
    private int wheelRadius = 0;
    int rightChangeCount;
    int j;

    /**
     * The listeners cast int channels to byte, so values wrap: 0 stays 0, 128 becomes -128, 255
     * becomes -1 and 256 becomes 0.
     */
    private byte channel1 = -128;//通道1
    private byte channel2 = -128;//通道2
    private byte channel3 = -128;//通道3
    private byte channel4 = -128;//通道4

    private Context mContext;

    private MsgCallback msgCallback;
    private int speed = 2;//默认高速


    public ManualView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(mContext);
    }

    public ManualView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView(mContext);
    }

    public ManualView(Context context) {
        super(context);
        mContext = context;
        initView(mContext);
    }

    /**
     * Filled by ViewUtils.inject in initView, which must run before the listeners are attached,
     * since these fields are dereferenced there.
     */
    @ViewInject(R.id.leftRudder)
    private RockerBgLView leftRudder;
    @ViewInject(R.id.rightRudder)
    private RockerBgView rightRudder;

    /**
     * 初始化控件
     */
    private void initView(Context context) {
        inflate(context, R.layout.view_rx_manual, this);
        ViewUtils.inject(ManualView.this);
        leftRudder.setRudderListener(new RudderListener() {

            @Override
            public void onSteeringWheelChanged(int action, Point rockerPosition) {
                System.out.println("leftroker的位置x的值" + rockerPosition.x + "y的值" + rockerPosition.y);
                // The left stick gives channel1 its x in right-hand mode and channel2 its y
                // otherwise; the other axis is dropped.
                if (SETRIGHT) {
                    channel1 = (byte) rockerPosition.x;
                } else {
                    channel2 = (byte) rockerPosition.y;
                }

                sendValue();
            }
        });

        rightRudder.setRudderListener(new RudderListener() {

            @Override
            public void onSteeringWheelChanged(int action, Point rockerPosition) {
                System.out.println("RightRoker的位置x的值" + rockerPosition.x + "y的值" + rockerPosition.y);
                // rightChangeCount counts right-stick callbacks for this log line.
                System.out.println("数量为" + rightChangeCount++);
                // Mirror of the left stick's routing, so each channel has exactly one source for a
                // given SETRIGHT value.
                if (SETRIGHT) {
                    channel2 = (byte) rockerPosition.y;
                } else {
                    channel1 = (byte) rockerPosition.x;
                }
                sendValue();
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {

        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * 设置控制器
     */
    public void setMsgCallback(MsgCallback msgCallback) {
        this.msgCallback = msgCallback;
    }

    /**
     * 设置是否是右边
     */
    public void setRight(boolean isRight) {
        // Affects only this instance, unlike setIsRight.
        this.isRight = isRight;
    }

    /**
     * 是否是右手操作
     */
    public static void setIsRight(boolean isRight) {
        SETRIGHT = isRight;
    }

    /**
     * 发送遥感的值
     */
    private void sendValue() {
        // Nothing is sent without a callback; otherwise each call builds a new Message carrying
        // all four channels under Common.MANUAL_VALUE.
        if (msgCallback != null) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putByte("Channel1", channel1);
            bundle.putByte("Channel2", channel2);
            bundle.putByte("Channel3", channel3);
            bundle.putByte("Channel4", channel4);
            message.what = Common.MANUAL_VALUE;
            message.setData(bundle);
            msgCallback.onCallback(message);
        }
    }

    /**
     * 设置画线模式
     */
    public void setDrawLineEnable(boolean isDrawLineModle) {
        // isRight true targets the left stick, otherwise the right one.
        if (isRight) {
            leftRudder.setDrawLineEnable(isDrawLineModle);
        } else {
            rightRudder.setDrawLineEnable(isDrawLineModle);
        }
    }

    /**
     * 设置摇杆是否可见
     */
    public void setRightRoker(boolean isVisibity) {
        // The stick's path view starts gone (it takes the stick's touches); it is shown while the
        // path is drawn.
        if (isRight) {
            leftRudder.setPathViwVisib(isVisibity);
        } else {
            rightRudder.setPathViwVisib(isVisibity);
        }

    }

    /**
     * 设置不漂移
     */
    public void setHold(boolean isHold) {
        // Hold goes to the vertical (throttle) stick: the right one in right-hand mode.
        if (isRight) {
            rightRudder.setHold(isHold);
        } else {
            leftRudder.setHold(isHold);
        }
    }

    /**
     * 设置速度
     */
    public void setSpeed(int sp) {
        this.speed = sp;
        // Both sticks get the same speed code.
        leftRudder.setSpeed(sp);
        rightRudder.setSpeed(sp);
    }

    /**
     * 摇杆的XY值
     */
    public void setRightRudderPoint(Point point) {
        rightRudder.setCtrlPoint(point);
    }

    /**
     * 摇杆的XY值
     */
    public void setLeftRudderPoint(Point point) {
        leftRudder.setCtrlPoint(point);
    }

    /**
     * 摇杆是否处于按下状态
     */
    public boolean getRightState() {
        // Reports the stick picked by isRight, the same one that takes draw-line mode.
        if (isRight) {
            return leftRudder.getState();
        }
        return rightRudder.getState();
    }

    public void setOperate(boolean enable) {
        // The same flag goes to both sticks.
        leftRudder.setWheelBackground(enable);
        rightRudder.setWheelBackground(enable);

    }

}
