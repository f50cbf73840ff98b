/*
 * Draws a one-axis joystick and turns touches into a pair of 0–255 values for a RudderListener.
 * onTouchEvent moves the knob image inside the wheel image and maps the knob centre onto the
 * square of side 2·mWheelRadius around the centre; the result is sent as ACTION_RUDDER.
 * setCtrlPoint does the reverse and places the knob from external values. Geometry comes from the
 * laid-out images once the window has focus; before that the fixed defaults apply. The static
 * right flag, read when each instance is built, picks a horizontal or vertical axis. Hold mode
 * keeps the knob's vertical position after release, and draw-line mode re-centres the wheel on
 * each press.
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

/**
 * 遥杆控制视图
 */
public class RockerBgLView extends RelativeLayout{

	private static final String TAG = "RockerBgView";
	public static final int ACTION_RUDDER = 1;
	public static final int ACTION_ATTACK = 2;
	private boolean ismove;
	private boolean isStop = false;
	private Context mContext;
	private ImageView rudderBtnWheel;//左摇杆（固定）
	private ImageView rudderBtn;//左摇杆(随手指移动)
	private PathView pathView;
	/**
	 * Current knob centre in view coordinates; every touch event lays out the knob image at this
	 * point.
	 */
	private Point mRockerPosition = new Point(185, 185);//实时位置坐标(左)
	/**
	 * The point the knob returns to and the point distances are measured from; draw-line presses
	 * and setCtrlPoint replace it.
	 */
	private Point mCtrlPoint = new Point(185, 185);//控制点坐标==中心点(左)
	private int mRudderRadius = 69;//左摇杆半径
	private int mWheelRadius = 240;//左摇杆固定部分半径
	private RudderListener listener = null;//遥控数据监听(实时位置坐标)
	/**
	 * Shared by all instances; changing it affects only views constructed afterwards, which copy
	 * it into isRight and use it to choose the wheel image.
	 */
	private static boolean right = false;//摇杆左右监听（横向右摇杆）（true为横向，右摇杆；false为纵向，左摇杆）
	/**
	 * Length of the two history buffers used by the averaging helpers.
	 */
	private int queueLen = 9;//缓存数据长度
	private float[] xQueue = new float[queueLen];// 缓存数据
	private float[] yQueue = new float[queueLen];// 缓存数据
	private boolean isRight = right;//right as setR left it when this view was made
	private boolean down = false;//是否按下摇杆
	private int speed = 2;

	/**
	 * Left edge of the square of travel (centre x minus wheel radius), set on focus; subtracting
	 * it maps the knob x into 0..2R.
	 */
	private int offsetX;//应该作最左摇杆水平偏移==实时坐标
	private int offsetY;//应该作最左摇杆垂直偏移==实时坐标
	/**
	 * Centre from the last focused layout; draw-line mode measures from it, and turning draw-line
	 * off restores it.
	 */
	private Point cCtrlPoint = new Point(185, 185);//初始态的中心点(左)
	private boolean isDrawLine;
	private boolean isHold;
	int lineOffsetX = 0;//划线模式下按下点相对初始中心点的水平偏移
	int lineOffsetY = 0;//划线模式下按下点相对初始中心点的垂直偏移

	public RockerBgLView(Context context) {
		super(context);
		mContext = context;
		initQueue();
		this.setKeepScreenOn(true);
		initView();
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
	}

	public RockerBgLView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initQueue();
		initValue(attrs);
		this.setKeepScreenOn(true);
		initView();
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
	}

	public RockerBgLView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;

		initQueue();

		initValue(attrs);

		this.setKeepScreenOn(true);
		initView();
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
	}

	public static void setR(boolean r)
	{
		right = r;
	}
	
	/**
	 * Refreshes the radius from the knob image's current width, so it returns 0 before layout;
	 * onTouchEvent and setRockerPosition then use the updated value.
	 */
	public int getmRudderRadius() {
		if (rudderBtn != null) {
			mRudderRadius = rudderBtn.getWidth() / 2;
		}

		return mRudderRadius;
	}

	/**
	 * Unlike onWindowFocusChanged, this stores the wheel image's full half-width without
	 * subtracting 0.8 of the knob width, so calling it enlarges the travel radius used by later
	 * touches.
	 */
	public int getmWheelRadius() {

		if (rudderBtnWheel != null) {
			mWheelRadius = rudderBtnWheel.getWidth() / 2;
		}

		return mWheelRadius;
	}
	public void setRight(boolean isright)
	{
		this.isRight = isright;
	}
	
	public void setSpeed(int speed)
	{
	}
	
	public int getWheelRadius() {
		return mWheelRadius;
	}

	public void setWheelRadius(int mWheelRadius) {
		this.mWheelRadius = mWheelRadius;
	}

	public Point getCtrlPoint() {
		return mCtrlPoint;
	}
	 
	/**
	 * x is scaled so that 128 lands on the centre, 0 on the left edge and 256 on the right edge;
	 * with R=100, x=64 gives 50+offsetX, half way left. y is not inverted here, so 0 lands on the
	 * top edge. The new point also becomes the centre for later touches.
	 */
	public void setCtrlPoint(Point point) {
		// Both helpers record the value in a history buffer but return it unchanged.
		float fx = xAVGf(point.x); 
		float fy = yAVGf(point.y); 
		
		int vx=(int)(mWheelRadius * fx / 128)+offsetX;
		int vy=(int)(mWheelRadius * fy / 128)+offsetY;
		
		mCtrlPoint = new Point(vx, vy);
		mRockerPosition = new Point(mCtrlPoint);
		if(mRockerPosition!=null){
			this.setRockerPosition(mRockerPosition);
		}
		this.postInvalidate();
		
	}


	private void initValue(AttributeSet attrs) {

	}

	/**
	 * The wheel background is chosen from the static right flag at this moment, not from isRight.
	 */
	private void initView() {
		View.inflate(mContext, R.layout.widget_lx_rudder, this);
		// 操纵杆和操纵杆背景图
		rudderBtnWheel = (ImageView) findViewById(R.id.rudderBtnWheelV);//左固定
		rudderBtn = (ImageView) findViewById(R.id.rudderBtnV);//左实时
		pathView = (PathView)findViewById(R.id.rocker_pathviewV);
		pathView.setRocker(this);
		if(right){
			rudderBtnWheel.setBackgroundResource(R.mipmap.rocker_h_bg);
			}else{
				rudderBtnWheel.setBackgroundResource(R.mipmap.rocker_v_bg);
			}
	}

	public void setPathViwVisib(boolean v){
		pathView.setVisibility(v ? View.VISIBLE : View.GONE);
	}

	public void setWheelVisib(boolean v) {
		if(v){
			rudderBtnWheel.setVisibility(View.VISIBLE);
			rudderBtn.setVisibility(View.VISIBLE);
			
		}else{
			rudderBtnWheel.setVisibility(View.GONE);
			rudderBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * operate picks between two sets of knob and wheel images; isRight picks the horizontal or
	 * vertical wheel within each set.
	 */
	public void setWheelBackground(boolean operate) {

		if (operate) {
			rudderBtn.setBackgroundResource(R.mipmap.ball);
			if(isRight){
				rudderBtnWheel.setBackgroundResource(R.mipmap.rocker_h_bg);
				}else{
					rudderBtnWheel.setBackgroundResource(R.mipmap.rocker_v_bg);
				}
		} else {
			rudderBtn.setBackgroundResource(R.mipmap.ball_v);
			if(isRight){
				rudderBtnWheel.setBackgroundResource(R.mipmap.h);
				}else{
					rudderBtnWheel.setBackgroundResource(R.mipmap.v);
				}
			
		}
	}

	/**
	 * 监听操纵杆信息
	 * 
	 * @param rockerListener
	 */
	public void setRudderListener(RudderListener rockerListener) {
		listener = rockerListener;
	}

	/**
	 * 设置遥感位置--此方法最终传递的是实时坐标
	 * 
	 * @param point
	 */
	private void setRockerPosition(Point point) {
		// The knob is laid out directly as a square of side 2·mRudderRadius centred on the point.
		if (point != null) {
			int left = point.x - mRudderRadius;
			int top = point.y - mRudderRadius;
			int right = point.x + mRudderRadius;
			int bottom = point.y + mRudderRadius;
			rudderBtn.layout(left, top, right, bottom);
			rudderBtn.postInvalidate();
			this.postInvalidate();
		}
	}

	/**
	 * 设置遥感位置
	 * 
	 * @param point
	 */
	public void setWheelPosition(Point point) {
		// Uses the wheel image's width rather than mWheelRadius, because mWheelRadius is reduced
		// by the knob size and would shrink the wheel.
		int wheelRadius = rudderBtnWheel.getWidth() / 2;
		int left = point.x - wheelRadius;
		int top = point.y - wheelRadius;
		int right = point.x + wheelRadius;
		int bottom = point.y + wheelRadius;
		rudderBtnWheel.layout(left, top, right, bottom);
		rudderBtnWheel.postInvalidate();
		this.postInvalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out.println("touchshijian");
		float fx = event.getX();
		float fy = event.getY();
		// Events other than a move or a release report these neutral values.
		int vb=128;//中性值
		int vx=vb;
		int vy=vb;
		// The distance from the current centre to the finger decides whether the touch counts as
		// inside the wheel.
		int len = MathUtils.getLength(mCtrlPoint.x, mCtrlPoint.y, fx, fy);
		System.out.print("距离=="+len); 
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			//初始状态值
			// Hold keeps the knob at the height the last release left it.
			mRockerPosition.set(mCtrlPoint.x, isHold ? mRockerPosition.y : mCtrlPoint.y);
			System.out.println("执行down");
			if(isDrawLine){
				// In draw-line mode the wheel moves to the touch point. lineOffsetX/lineOffsetY keep that
				// shift from the original centre so the value mapping can subtract it.
				lineOffsetX=(int)fx-cCtrlPoint.x;
				lineOffsetY=(int)fy-cCtrlPoint.y;
				System.out.println("执行划线"+lineOffsetX+" ofy"+lineOffsetY);
				setWheelPosition(new Point((int)fx, (int)fy)); 
				setRockerPosition(new Point((int)fx, (int)fy));
				mCtrlPoint = new Point((int)fx, (int)fy);
			}
			// A touch outside the wheel resets the knob as above without setting down. Returning
			// true still delivers the gesture's later events.
			if (len > mWheelRadius) {
				//按键在摇杆之外
				mRockerPosition.set(mCtrlPoint.x, isHold ? mRockerPosition.y : mCtrlPoint.y);
				return true;
			}
			down=true;
		}
		// 计算摇杆位置
		if(event.getAction() == MotionEvent.ACTION_MOVE){
			//正常区域内移动
			System.out.println("执行move");
			if (len <= mWheelRadius) {
				System.out.println("执行move1");
				// isRight selects the axis: true lets only x follow the finger, false only y. Each
				// instance takes it from setR when made, so setR must run before construction.
				if(isRight){
					mRockerPosition.set((int)(fx), mCtrlPoint.y);
				}else{
					mRockerPosition.set(mCtrlPoint.x, (int)(fy));
				}
			} else  {
				System.out.println("执行move2");
				if(isRight){
					// Outside the wheel the finger is projected onto the wheel's edge along the
					// line from the centre, and only the active axis is copied; when inCircle
					// reports that edge point as inside, the knob keeps its last position.
					Point p = MathUtils.getBorderPoint(mCtrlPoint, new Point (
							(int)(fx), (int)(fy)), mWheelRadius);
					if(!MathUtils.inCircle(p.x, p.y, mCtrlPoint , mWheelRadius)){
						p = MathUtils.getBorderPoint(mCtrlPoint, new Point (
								(int)(fx), (int)(fy)), mWheelRadius);
						System.out.println("执行move2-if右得x的值:"+fx+"y的值:"+mCtrlPoint.y);
						mRockerPosition.set(p.x, mCtrlPoint.y);
					}
				}else{
					Point p = MathUtils.getBorderPoint(mCtrlPoint, new Point (
							(int)(fx), (int)(fy)), mWheelRadius);
					if(!MathUtils.inCircle(p.x, p.y, mCtrlPoint , mWheelRadius)){
						p = MathUtils.getBorderPoint(mCtrlPoint, new Point (
								(int)(fx), (int)(fy)), mWheelRadius);
						System.out.println("执行move2-if左得x的值:"+mCtrlPoint.x+"y的值:"+fy);
						mRockerPosition.set(mCtrlPoint.x, p.y);
					}
				}
			}
			
			if(speed==2){
				// Speed 2 maps 0..2R onto 0..255, with y inverted so up is larger. With R=100, a
				// knob at the centre gives 100·255/200 = 127, at the top 255 and at the bottom 0.
				// Speed 1 maps onto 50..206 and speed 0 onto 90..166, both centred on 128.
				vx=(int)(0 + (mRockerPosition.x-lineOffsetX-(offsetX)) * (255f/(2*mWheelRadius)));//靠右
				vy=(int)(0 + (2*mWheelRadius-(mRockerPosition.y-lineOffsetY-offsetY)) * (255f/(2*mWheelRadius)));
			}
			if(speed==1)
			{
				vx=(int)(50 + (mRockerPosition.x-lineOffsetX-(offsetX)) * (156f/(2*mWheelRadius)));//靠右
				vy=(int)(50 + (2*mWheelRadius-(mRockerPosition.y-lineOffsetY-(offsetY))) * (156f/(2*mWheelRadius)));
			}
			if(speed==0)
			{
				vx=(int)(90 + (mRockerPosition.x-lineOffsetX-(offsetX)) * (76f/(2*mWheelRadius)));//靠右
				vy=(int)(90 + (2*mWheelRadius-(mRockerPosition.y-lineOffsetY-(offsetY))) * (76f/(2*mWheelRadius)));
			}

			//添加死区
			 if(vx<128+20&&vx>128-20){
				 // Values from 109 to 147 snap to 128, so small offsets read as neutral; the 127
				 // that speed 2 gives at the centre lands here.
				 vx=128;
			 }
			 if(vy<128+20&&vy>128-20){
				 vy=128;
			 }
			 System.out.print("发送的Vx：："+vx+"  发送的Vy：："+vy);
		}
		if(event.getAction() == MotionEvent.ACTION_UP){
			if(isHold){
				mRockerPosition = new Point(mCtrlPoint.x, mRockerPosition.y);
			}else{
				mRockerPosition = new Point(mCtrlPoint);
			}
			// On release the value is scaled by 256, with y inverted as in the move mapping. At the
			// centre this gives R / 2R * 256 = 128; the top's 256 is sent as 255.
			vx=(int)(((mRockerPosition.x-lineOffsetX-offsetX)/(2f*mWheelRadius))*256) ;//靠右
			vy=Math.min(255, (int)(((2*mWheelRadius-(mRockerPosition.y-lineOffsetY-offsetY))/(2f*mWheelRadius))*256)) ;

			// getState reports false from here until the next press inside the wheel.
			down=false;
		}
		// 设置摇杆位置，使其跟随触摸点移动--此处onTouch循环
		if (mRockerPosition != null) {
			setRockerPosition(mRockerPosition);
			System.out.println("发送数据x"+vx+"  y"+vy);
			if (listener != null && !(isHold && event.getAction() == MotionEvent.ACTION_DOWN))	{
				System.out.println("发送数据1");
				// Sent on every event but a press in hold mode, which keeps the held value; on
				// ACTION_DOWN vx/vy are still the neutral 128.
				listener.onSteeringWheelChanged( ACTION_RUDDER, new Point(vx,vy));//发送vx和vy 数据（中值：128；最大值255）
			}
			
		}
		
			this.postInvalidate();

		// Returning true consumes each event, so the rest of the gesture keeps arriving here.
		return true; 

	}

	/**
	 * Turning draw-line off drops the press offsets and puts the wheel and knob back on the
	 * laid-out centre; turning it on only takes effect at the next press.
	 */
	public void setDrawLineEnable(boolean enable) {
		isDrawLine = enable;
		if(!isDrawLine){
			lineOffsetX=0;
			lineOffsetY=0;
			mCtrlPoint = cCtrlPoint;
			this.setWheelPosition(mCtrlPoint);
			this.setRockerPosition(mCtrlPoint);
			pathView.finishFlyAnim();
		}
	}

	public void setHold(boolean hold) {
		isHold = hold;
		if(isHold){
			// Hold starts the knob at the bottom of its travel, where y − offsetY = 2R, so the y
			// mapping gives 0 on both move and release.
			mRockerPosition = new Point(mCtrlPoint.x, mCtrlPoint.y + getWheelRadius());
		}else{
			mRockerPosition = new Point(mCtrlPoint);
		}
		setRockerPosition(mRockerPosition);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);

		/** 初始化各坐标及半径值 */

		if (hasWindowFocus) {
			// Geometry is only valid after layout, so it is read from the laid-out children each
			// time focus is gained and replaces the 185/69/240 defaults. The centre is where the
			// layout centres the knob, not where hold or draw-line mode may have moved it.
			mRudderRadius = rudderBtn.getWidth() / 2;
			mCtrlPoint = new Point((getWidth() - rudderBtn.getWidth()) / 2 + mRudderRadius,
					(getHeight() - rudderBtn.getHeight()) / 2 + mRudderRadius);
			cCtrlPoint = mCtrlPoint;
			// The travel radius is the wheel's half-width minus 0.8 of the knob's full width; a
			// 480 px wheel and a 138 px knob give 240 − 110.4, truncated to 129.
			mWheelRadius = (int) ((rudderBtnWheel.getWidth() / 2 - rudderBtn
					.getWidth() * 0.8));
			// offsetX and offsetY mark the top-left of the 2R square, so a knob at the centre sits
			// R from each.
			offsetX = mCtrlPoint.x - mWheelRadius;
			offsetY = mCtrlPoint.y - mWheelRadius;
			this.postInvalidate();
		}

	}

	/**
	 * Clears both history buffers so averages start from zero.
	 */
	private void initQueue() {
		for (int i = 0; i < queueLen; i++) {
			xQueue[i] = 0;
		}
		for (int i = 0; i < queueLen; i++) {
			yQueue[i] = 0;
		}
	}

	/**
	 * Moving average of the last queueLen values: the buffer shifts left by one, t enters at the
	 * end and the sum is divided by 9. Because the buffer starts at zero, a first call with 90
	 * returns 10.
	 */
	private float xAVG(float t) {
		float x = t;

		float ret = 0;
		for (int i = 1; i < queueLen; i++) {
			xQueue[i - 1] = xQueue[i];
			ret += xQueue[i - 1];
		}

		xQueue[queueLen - 1] = x;
		ret += x;
		ret /= queueLen;
		return ret;
	}

	/**
	 * The same moving average for y, kept in yQueue.
	 */
	private float yAVG(float t) {
		float x = t;

		float ret = 0;
		for (int i = 1; i < queueLen; i++) {
			yQueue[i - 1] = yQueue[i];
			ret += yQueue[i - 1];
		}

		yQueue[queueLen - 1] = x;
		ret += x;
		ret /= queueLen;
		return ret;
	}
	
	/**
	 * Shifts t into the buffer like xAVG but returns t without averaging.
	 */
	private float xAVGf(float t) {
		float x = t;
		for (int i = 1; i < queueLen; i++) {
			xQueue[i - 1] = xQueue[i];
		}
		xQueue[queueLen - 1] = x;
		return x;
	}

	private float yAVGf(float t) {
		float x = t;

		for (int i = 1; i < queueLen; i++) {
			xQueue[i - 1] = xQueue[i];
		}

		yQueue[queueLen - 1] = x;
		return x;
	}
	/** 获取摇杆状态 */
	public boolean getState() {
		// True between a press inside the wheel and the next release; a press outside the wheel
		// leaves it unchanged.
		return down;
	}
}
