/*
 * Draws an on-screen stick from a wheel image and a knob image and turns touches on it into
 * channel values. onTouchEvent measures each touch against the wheel centre mCtrlPoint and moves
 * the knob with setRockerPosition, using MathUtils when the touch leaves the travel radius. It
 * then maps the knob's distance from the travel square's top-left corner (offsetX/offsetY plus
 * lineOffsetX/Y) to x and y channels scaled by speed, and passes them to the RudderListener.
 * onWindowFocusChanged replaces the default centre, radii and offsets with values measured from
 * the laid-out children. Draw-line mode moves the wheel to each press, and hold mode keeps the
 * knob's y on release.
 */
package com.peldaro.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fh.listener.RudderListener;
import com.fh.util.MathUtils;
import com.peldaro.rxdrone.R;

public class LeftRockerBgView extends RelativeLayout {

	private static final String TAG = "RockerBgView";

	/**
	 * Action code sent with every channel update from onTouchEvent.
	 */
	public static final int ACTION_RUDDER = 0X01;
	public static final int ACTION_ATTACK = 0X02;

	private ImageView rudderBtn;
	private ImageView rudderBtnWheel;

	/**
	 * Knob centre, in this view's pixels; the default is used until a touch or setter moves it.
	 */
	private Point mRockerPosition = new Point(185, 185);
	/**
	 * Current wheel centre; draw-line presses move it, and setDrawLineEnable(false) sets it back
	 * to cCtrlPoint.
	 */
	private Point mCtrlPoint = new Point(185, 185);
	/**
	 * Home wheel centre measured in onWindowFocusChanged.
	 */
	private Point cCtrlPoint = new Point(185, 185);
	/**
	 * Half the knob width, used to lay out the knob around its centre.
	 */
	private int mRudderRadius = 69;
	/**
	 * Travel radius: channel formulas divide by 2 * mWheelRadius, so the knob spans 0..2R from the
	 * offsets.
	 */
	private int mWheelRadius = 240;

	private RudderListener listener = null;
	private Context mContext;

	/**
	 * Top-left corner of the travel square (centre minus radius), so knob x minus offsetX runs
	 * from 0 at the left edge to 2R at the right.
	 */
	private int offsetX;
	private int offsetY;
	private boolean isDrawLine;

	private boolean isHold;
	private PathView pathView;
	private boolean isStop = false;
	private int queueLen = 9;
	/**
	 * Nine-sample histories shifted by the averaging helpers below.
	 */
	private float xQueue[] = new float[queueLen];
	private float yQueue[] = new float[queueLen];

	/**
	 * True from an in-range press until its release; ACTION_MOVE is ignored while false unless
	 * draw-line mode is on.
	 */
	private boolean down = false;
	/**
	 * 2, 1 and 0 select channel spans of 255, 156 and 76; any other value leaves ACTION_MOVE
	 * channels at 128.
	 */
	private int speed = 2;

	public LeftRockerBgView(Context context) {
		super(context);
		mContext = context;
		initQueue();
		setKeepScreenOn(true);
		initView();
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public LeftRockerBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initQueue();
		initValue(attrs);
		setKeepScreenOn(true);
		initView();
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/**
	 * This constructor sets neither keep-screen-on nor focus.
	 */
	public LeftRockerBgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initQueue();
		initValue(attrs);
		initView();
	}

	public int getmRudderRadius() {
		if (rudderBtn != null) {
			// 设置摇块的半径
			mRudderRadius = rudderBtn.getWidth() / 2;
		}

		return mRudderRadius;
	}

	public int getmWheelRadius() {
		if (rudderBtnWheel != null) {
			// 设置轮盘的半径
			mWheelRadius = rudderBtnWheel.getWidth() / 2;
		}

		return mWheelRadius;
	}

	/**
	 * 设置摇杆速度
	 */
	public void setSpeed(int speed) {
		this.speed = speed;
	}

	/**
	 * 获取摇轮的半径
	 */
	public int getWheelRadius() {
		return mWheelRadius;
	}

	/**
	 * 设置摇轮的半径
	 */
	public void setWheelRadius(int mWheelRadius) {
		this.mWheelRadius = mWheelRadius;
	}

	/**
	 * 得到摇轮的位置
	 */
	public Point getCtrlPoint() {
		return mCtrlPoint;
	}

	/**
	 * 自动回中
	 */
	public void setCtrlPoint(Point point) {
		// xAVGf and yAVGf return their input unchanged and only shift the history queues. Inputs
		// are on a 0..256 scale with 128 at the centre: with R = 120 and offsetX = 65, x = 128
		// gives 120 + 65 = 185. Both the wheel centre used by touch handling and the knob move to
		// the mapped point.
		float x = xAVGf(point.x);
		float y = yAVGf(point.y);

		int ctrlX = (int) (mWheelRadius * x / 128)+ offsetX;
		int ctrlY = (int) (mWheelRadius * y / 128)+ offsetY;
		mCtrlPoint = new Point(ctrlX, ctrlY);
		mRockerPosition = new Point(mCtrlPoint);
		if (mRockerPosition != null) {
			setRockerPosition(mRockerPosition);
		}
		postInvalidate();
	}

	private void initValue(AttributeSet attrs) {

	}

	private void initView() {
		// The layout must contain both images and the PathView, since the results are used without
		// null checks.
		inflate(mContext, R.layout.widget_rx_rudder, this);
		rudderBtnWheel = (ImageView) findViewById(R.id.rudderBtnWheel);
		rudderBtn = (ImageView) findViewById(R.id.rudderBtn);
		pathView = (PathView) findViewById(R.id.rocker_pathview);
		pathView.setRocker(this);
	}

	public void setPathViwVisib(boolean isVsible) {
		if (isVsible) {
			pathView.setVisibility(VISIBLE);
		} else {
			pathView.setVisibility(GONE);
		}

	}

	public void setWheelVisib(boolean isVsible) {
		if (isVsible) {
			rudderBtnWheel.setVisibility(VISIBLE);
			rudderBtn.setVisibility(VISIBLE);
		} else {
			rudderBtnWheel.setVisibility(GONE);
			rudderBtn.setVisibility(GONE);
		}

	}

	public void setRudderListener(RudderListener rockerListener) {
		this.listener = rockerListener;
	}

	/**
	 * 设置摇块位置,位置信息是相对于圆盘中心点的坐标
	 */
	private void setRockerPosition(Point point) {
		if (point != null) {
			// The point is the knob centre in this view's own pixel coordinates, and layout()
			// places a square of side 2 * mRudderRadius around it.
			int mLeft = point.x - mRudderRadius;
			int mTop = point.y - mRudderRadius;
			int mRight = point.x + mRudderRadius;
			int mBottom = point.y + mRudderRadius;
			rudderBtn.layout(mLeft, mTop, mRight, mBottom);
			rudderBtn.postInvalidate();
			postInvalidate();
		}
	}

	/**
	 * 设置轮盘位置,位置信息是相对于圆盘中心点的坐标
	 */
	public void setWheelPosition(Point point) {

		int mLeft = 0;
		int mTop = 0;
		int mRight = 0;
		int mBottom = 0;

		// Half the current image width, not mWheelRadius, so the wheel image keeps its size
		// wherever it is placed.
		int radius = rudderBtnWheel.getWidth() / 2;
		mLeft = point.x - radius;
		mTop = point.y - radius;
		mRight = point.x + radius;
		mBottom = point.y + radius;

		rudderBtnWheel.layout(mLeft, mTop, mRight, mBottom);
		rudderBtnWheel.postInvalidate();
		postInvalidate();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out.println("touchshijian");
		float x = event.getX();
		float y = event.getY();
		System.out.print("TouchEvent==x的值:" + x + "y的值:" + y);
		int ch_x = 128;// 通道x值
		int ch_y = 128;// 通道Y值
		// Measured from the centre as it was before this event, so in draw-line mode a press far
		// from the old centre still returns early below, after the wheel has moved.
		int length = MathUtils.getLength(mCtrlPoint.x, mCtrlPoint.y, x, y);

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			System.out.println("执行down");
			if (isDrawLine) {
				// The press's distance from the home centre, subtracted in every channel formula
				// so that a wheel moved to the press still reports 128 at its own centre: press at
				// x 300 with home 185 gives 115, and a knob at 300 then yields 300 - 115 - offsetX
				// = R.
				lineOffsetX = (int) x - cCtrlPoint.x;
				lineOffsetY = (int) y - cCtrlPoint.y;
				System.out.println("执行划线" + lineOffsetX + " ofy" + lineOffsetY);
				setWheelPosition(new Point((int) x, (int) y));
				setRockerPosition(new Point((int) x, (int) y));
				mCtrlPoint = new Point((int) x, (int) y);
			}

			if (length > mWheelRadius) {// 如果点取位置不在摇轮范围内，不做反应
				return true;
			}
			// An in-range press reports channels 128/128, or with hold the y of the held knob as
			// ACTION_UP does.
			down = true;
			if (isHold) {
				// Hold example: a knob at the bottom (y = centre + R) gives 128 + (0.5 - 1) * 255
				// = 0.5, truncated to 0, while the top gives 255.
				ch_y = (int) (128.0F + (0.5F - (mRockerPosition.y - lineOffsetY - offsetY) / (2.0F * mWheelRadius)) * (speed == 2 ? 255.0F : speed == 1 ? 156.0F : 76.0F));
			}
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// A press outside the wheel is ignored up to its release; in draw-line mode the wheel
			// came to the press.
			if (!down && !isDrawLine) {
				return true;
			}
			// 如果小球中心点小于摇杆区域内，则小球处于手指触碰的位置
			System.out.println("执行move");
			if (length <= mWheelRadius) {
				System.out.println("执行move1");
				mRockerPosition.set((int) x, (int) y);
				
			} else {// 小球中心点大于摇杠区域，则计算小球应该处于的位置
				System.out.println("执行move2");
				// Replaced by the point MathUtils.getBorderPoint returns for this centre, touch
				// and radius.
				mRockerPosition = MathUtils.getBorderPoint(mCtrlPoint,
						new Point((int) x, (int) y), mWheelRadius);
				if (!MathUtils.inCircle(mRockerPosition.x, mRockerPosition.y,
						mCtrlPoint, mWheelRadius)) {
					mRockerPosition = MathUtils
							.getBorderPoint(mCtrlPoint,
									new Point((int) x, (int) y), mWheelRadius);
				}

			}
			// High speed: x is 0 at the left edge, 128 at the centre and 256 at the right edge; y
			// is inverted, 255 at the top and 0 at the bottom. A centred knob with R = 120 gives x
			// 120 * 256 / 240 = 128 and y 127.5 truncated to 127.
			if (speed == 2) {// 高速
				ch_x = (int) (0.0F + (((mRockerPosition.x - lineOffsetX - offsetX) * (256.0F / (2.0F * mWheelRadius)))));// 舍弃小数点位数
				ch_y = (int) (0.0F + ((2.0F * mWheelRadius - (mRockerPosition.y - lineOffsetY - offsetY)) * (255.0F / (2.0F * mWheelRadius))));// 舍弃小数点位数
			}

			// Medium speed spans 50..206 on each axis around 128.
			if (speed == 1) {// 中速
				ch_x = (int) (50.0F + (((mRockerPosition.x - lineOffsetX - offsetX) * (156.0F / (2.0F * mWheelRadius)))));// 舍弃小数点位数
				ch_y = (int) (50.0F + ((2.0F * mWheelRadius - (mRockerPosition.y-lineOffsetY - offsetY)) * (156.0F / (2.0F * mWheelRadius))));// 舍弃小数点位数
			}
			// Low speed spans 90..166 on each axis around 128.
			if (speed == 0) {// 慢速
				ch_x = (int) (90.0F + (((mRockerPosition.x - lineOffsetX - offsetX) * (76.0F / (2.0F * mWheelRadius)))));// 舍弃小数点位数
				ch_y = (int) (90.0F + ((2.0F * mWheelRadius - (mRockerPosition.y-lineOffsetY - offsetY)) * (76.0F / (2.0F * mWheelRadius))));// 舍弃小数点位数
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {

			if (isHold) {
				// With hold, the knob springs back only horizontally and keeps its y.
				mRockerPosition = new Point(mCtrlPoint.x, mRockerPosition.y);
			} else {
				mRockerPosition = new Point(mCtrlPoint);
			}

			// At the centre both give 128, since R/(2R)*256 = 128. y is inverted and spans the
			// speed's range as in ACTION_MOVE, so a held knob keeps its value.
			ch_x = (int) (((mRockerPosition.x - lineOffsetX - offsetX) / (2.0F * mWheelRadius)) * 256.0F);
			ch_y = (int) (128.0F + (0.5F - (mRockerPosition.y - lineOffsetY - offsetY) / (2.0F * mWheelRadius)) * (speed == 2 ? 255.0F : speed == 1 ? 156.0F : 76.0F));

			down = false;
		}
		// Every event that reaches here is reported, so a press inside the wheel sends a value
		// before any move.
		if (mRockerPosition != null) {
			setRockerPosition(mRockerPosition);
			System.out.println("发送数据x" + ch_x + "  y" + ch_y);

			if (listener != null) {
				System.out.println("发送数据1");
				listener.onSteeringWheelChanged(ACTION_RUDDER, new Point(ch_x,
						ch_y));
			}
		}
		postInvalidate();
		return true;

	}

	public void setDrawLineEnable(boolean isDraw) {
		// Turning the mode on only sets the flag; the wheel moves at the next press.
		isDrawLine = isDraw;
		if (!isDrawLine) {
			lineOffsetX = 0;
			lineOffsetY = 0;
			// Shares the home Point object rather than copying it.
			mCtrlPoint = cCtrlPoint;
			setWheelPosition(mCtrlPoint);
			setRockerPosition(mCtrlPoint);
			pathView.finishFlyAnim();
		}
	}

	/**
	 * 设置漂不漂移Y值
	 * 
	 * @param isHold
	 *            true 为不漂移
	 */
	public void setHold(boolean isHold) {
		this.isHold = isHold;
		if (isHold) {
			// The knob is put R below the centre, the bottom of its travel, which maps to a y
			// channel of 0.
			mRockerPosition = new Point(mCtrlPoint.x, mCtrlPoint.y
					+ getWheelRadius());
		} else {
			mRockerPosition = new Point(mCtrlPoint);
		}

		setRockerPosition(mRockerPosition);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {

		super.onWindowFocusChanged(hasWindowFocus);
		// Measured here because child sizes are only known after layout. This runs on every focus
		// gain; the centre is where the layout centres the knob, not where hold or draw-line mode
		// may have moved it. The travel
		// radius is half the wheel width minus 0.8 of the knob width: a 400 px wheel and a 100 px
		// knob give 120.
		if (hasWindowFocus) {
			// 设置摇块的半径
			mRudderRadius = rudderBtn.getWidth() / 2;
			// 设置摇块的初始位置(相对于控制杆)
			mCtrlPoint = new Point((getWidth() - rudderBtn.getWidth()) / 2 + mRudderRadius,
					(getHeight() - rudderBtn.getHeight()) / 2 + mRudderRadius);
			// The same Point object is stored as both the current and the home centre.
			cCtrlPoint = mCtrlPoint;
			// 设置轮盘半径
			mWheelRadius = (int) (rudderBtnWheel.getWidth() / 2 - rudderBtn
					.getWidth() * 0.8);
			offsetX = mCtrlPoint.x - mWheelRadius;
			offsetY = mCtrlPoint.y - mWheelRadius;
			postInvalidate();
		}
	}

	/**
	 * Set from a draw-line press and cleared when draw-line mode is turned off.
	 */
	int lineOffsetX = 0;
	int lineOffsetY = 0;

	private void initQueue() {
		for (int i = 0; i < queueLen; i++) {
			xQueue[i] = 0;
		}
		for (int i = 0; i < queueLen; i++) {
			yQueue[i] = 0;
		}
	}

	/**
	 * Moving average over nine values including t: it shifts the history left, sums the eight kept
	 * values and t, and divides by nine, so a fresh queue with t = 90 returns 10.
	 */
	private float xAVG(float t) {
		float x = 0;
		for (int i = 1; i < queueLen; i++) {
			xQueue[i - 1] = xQueue[i];
			x += xQueue[i - 1];
		}
		xQueue[queueLen - 1] = t;
		x += t;
		return x / queueLen;
	}

	private float yAVG(float t) {
		float x = 0;
		for (int i = 1; i < queueLen; i++) {
			yQueue[i - 1] = yQueue[i];
			x += yQueue[i - 1];
		}
		yQueue[queueLen - 1] = t;
		x += t;
		return x / queueLen;
	}

	/**
	 * Records t in the x history but returns it unchanged.
	 */
	private float xAVGf(float t) {
		float x = t;
		for (int i = 1; i < queueLen; i++) {
			xQueue[i - 1] = xQueue[i];
		}
		xQueue[queueLen - 1] = t;
		return x;

	}
	private float yAVGf(float t) {
		float x = t;
		for (int i = 1; i < queueLen; i++) {
			xQueue[i - 1] = xQueue[i];
		}
		yQueue[queueLen - 1] = t;
		return x;

	}
	/**
	 * True while a press that began inside the wheel is held.
	 */
	public boolean getState() {
		return down;
	}
}
