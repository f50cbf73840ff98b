/*
 * Draws a two-axis stick directly on the canvas: a cyan wheel outline with four arrowheads, a
 * centre ring and a translucent filled knob. It has no touch handling of its own; callers feed
 * knob positions through setRockerPosition. That method scales them to 0–256, averages each axis
 * over its last nine calls and passes the result to the RudderListener as ACTION_RUDDER. Centre,
 * radii and the offsets used by that scaling come from RxRudder attributes, or from fixed defaults
 * with the one-argument constructor.
 */
package com.peldaro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fh.listener.RudderListener;
import com.fh.util.MathUtils;
import com.peldaro.rxdrone.R;

/**摇杆类*/
public class RockerView extends ImageView{
    public static final int ACTION_ATTACK = 2;
    public static final int ACTION_RUDDER = 1;
    private static final String TAG = "RockerView"; 

    private boolean isStop = false;
    /**摇杆的坐标*/
    private Point mRockerPosition; 
    /**控制点*/
    private Point mCtrlPoint = new Point(185,185);
    /**
     * Centre used by inCircle; it is set only from attributes, so setCtrlPoint does not move the
     * hit test.
     */
    private Point mWheelPoint = new Point(185,185);
    /**默认摇杆的半径*/
    private int mRudderRadius =  35;
    /**摇杆背景的半径*/
    private int mWheelRadius = 128;
    /**摇杆触发范围*/
    private float attachRadius;
    private Paint mPaint;
    /**
     * Top-left corner of the wheel's bounding square, fixed when the centre and radius are first
     * set; setCtrlPoint does not update it.
     */
    private int offsetX;
    private int offsetY;
    
    /***
     * 获取摇杆触发范围
     */
    public float getAttachRadius() {
		// Wheel radius plus the knob diameter: 255 + 80 = 335 with the attribute defaults, and 128
		// + 70 = 198 with the one-argument constructor.
		return attachRadius;
	}
    
    /***
     * 获取摇杆背景的半径
     */
	public int getWheelRadius() {
        return mWheelRadius;
    }

    public void setWheelRadius(int mWheelRadius) {
        this.mWheelRadius = mWheelRadius;
    }
     
    public Point getCtrlPoint() {
        return mCtrlPoint;
    }
    
    public Point getmWheelPoint() {
        return mWheelPoint;
    }

    public Point getmRockerPosition() {
        return mRockerPosition;
    }
    
    /**
     * The Point is stored as given and the knob gets a copy. offsetX and offsetY are not
     * recomputed, so output stays relative to the centre set at construction.
     */
    public void setCtrlPoint(Point mCtrlPoint) {
        this.mCtrlPoint = mCtrlPoint;
        mRockerPosition = new Point(mCtrlPoint);
    }

    public void setRockerPosition(Point point) {
	// The given Point is kept, not copied. The mapping and averaging run only while a listener is
	// set, so without one the queues do not advance. With the defaults (centre 300, radius 255),
	// offsetX is 45 and a knob at x 300 maps to 255/510 × 256 = 128. On a fresh queue the first
	// call sends 128/9 = 14; only the ninth call at the centre sends 128. y is not inverted, so
	// the top edge gives 0.
	this.mRockerPosition = point;
        if (listener != null) {
            int vx = (int) xAVG((mRockerPosition.x -offsetX)  / (mWheelRadius*2.0f) *  256.0f) ;
            int vy = (int) yAVG((mRockerPosition.y -offsetY) / (mWheelRadius*2.0f) * 256.0f) ;
           
            listener.onSteeringWheelChanged(RockerView.ACTION_RUDDER, new Point(vx, vy));
        }
    }
    
    
    public void setRockerBack(){
    	// Makes the knob share the centre Point object and sends nothing to the listener.
    	mRockerPosition = mCtrlPoint;
    }
    
   
    public RockerView(Context context) {
        super(context);
        mContext = context;
        initQueue();
        mPaint = new Paint();
        mPaint.setColor(Color.GRAY);
        mPaint.setAlpha(0);
        mPaint.setAntiAlias(true);
        mRockerPosition = new Point(mCtrlPoint);
        // With the defaults, both offsets are 185 − 128 = 57.
        offsetX = mCtrlPoint.x-mWheelRadius;
        offsetY = mCtrlPoint.y-mWheelRadius;
        attachRadius = (mWheelRadius+mRudderRadius*2);
    }

    public RockerView(Context context, AttributeSet attrs) { 
        super(context, attrs);
        mContext = context;  
        initQueue();
        initValue(attrs);
      
        setKeepScreenOn(true);

        mPaint = new Paint();
        mPaint.setColor(Color.GRAY);
        mPaint.setAlpha(0);
        mPaint.setAntiAlias(true);

        mRockerPosition = new Point(mCtrlPoint);

        setFocusable(true);
        setFocusableInTouchMode(true); 
        
    }

    public RockerView(Context context, AttributeSet attrs, int defStyle) { 
        super(context, attrs, defStyle);
        mContext = context;  
        initQueue();
        initValue(attrs);
        mPaint = new Paint();
        mPaint.setColor(Color.GRAY);
        mPaint.setAlpha(0);
        mPaint.setAntiAlias(true);
        mRockerPosition = new Point(mCtrlPoint);
    }
    
    
    private void initValue(AttributeSet attrs){
    	// Reads the centre and radii from the RxRudder attributes (centre 300, 300, knob radius 40
    	// and wheel radius 255 by default), then derives the offsets and attachRadius; the
    	// TypedArray is recycled once every value is read.
    	TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.RxRudder);
        
  		int ctrlX = a.getInteger(R.styleable.RxRudder_rudderX, 300);
  		int ctrlY = a.getInteger(R.styleable.RxRudder_rudderY, 300);
  		mCtrlPoint = new Point(ctrlX, ctrlY);
  		mWheelPoint = new Point(ctrlX, ctrlY);
  		mRudderRadius = a.getInteger(R.styleable.RxRudder_rudderKnobRadius, 40);
  		mWheelRadius = a.getInteger(R.styleable.RxRudder_rudderWheelRadius, 255);
  		
  	
  		offsetX = mCtrlPoint.x-mWheelRadius;
  		offsetY = mCtrlPoint.y-mWheelRadius;
  		
  		/* 摇杆触发范围 */
  		attachRadius = (mWheelRadius+mRudderRadius*2);
  		a.recycle();
    }
    
    
    
    private Context mContext;
    private RudderListener listener = null;
        
    public void setRudderListener(RudderListener rockerListener) {
        this.listener = rockerListener;
    }
    

    @Override
    protected void onDraw(Canvas canvas) {
         
    	super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT); 
        
        mPaint.setColor(Color.CYAN);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(5f);
        // The wheel outline, arrowheads and centre ring follow mCtrlPoint, so setCtrlPoint moves
        // the drawing.
        canvas.drawCircle(mCtrlPoint.x, mCtrlPoint.y, mWheelRadius, mPaint);
        
        Path path1 = new Path();
        // Each arrowhead is a triangle with its tip 6 px inside the rim and a 24 px wide base 18
        // px inside, pointing out toward the rim; this one is at the top, then come the bottom,
        // left and right ones.
        path1.moveTo(mCtrlPoint.x,  mCtrlPoint.y-mWheelRadius+6);
        path1.lineTo(mCtrlPoint.x+12, mCtrlPoint.y-mWheelRadius+18);
        path1.lineTo(mCtrlPoint.x-12,  mCtrlPoint.y-mWheelRadius+18);
        path1.close();
        canvas.drawPath(path1, mPaint);
        
        
        Path path2 = new Path();
        path2.moveTo(mCtrlPoint.x,  mCtrlPoint.y+mWheelRadius-6);
        path2.lineTo(mCtrlPoint.x+12, mCtrlPoint.y+mWheelRadius-18);
        path2.lineTo(mCtrlPoint.x-12,  mCtrlPoint.y+mWheelRadius-18);
        path2.close();
        canvas.drawPath(path2, mPaint);
        
        
        
        Path path3 = new Path();
        path3.moveTo(mCtrlPoint.x-mWheelRadius+6,  mCtrlPoint.y);
        path3.lineTo(mCtrlPoint.x-mWheelRadius+18, mCtrlPoint.y+12);
        path3.lineTo(mCtrlPoint.x-mWheelRadius+18,  mCtrlPoint.y-12);
        path3.close();
        canvas.drawPath(path3, mPaint);
        
        
        Path path4 = new Path();
        path4.moveTo(mCtrlPoint.x+mWheelRadius-6,  mCtrlPoint.y);
        path4.lineTo(mCtrlPoint.x+mWheelRadius-18, mCtrlPoint.y+12);
        path4.lineTo(mCtrlPoint.x+mWheelRadius-18,  mCtrlPoint.y-12);
        path4.close();
        canvas.drawPath(path4, mPaint);
        
        canvas.drawCircle(mCtrlPoint.x, mCtrlPoint.y, mRudderRadius, mPaint);
        
        
        mPaint.setStyle(Paint.Style.FILL);
        // Alpha 80 of 255 keeps the knob see-through over the ring drawn at the centre.
        mPaint.setColor(Color.argb(80, 191, 144, 0));
        canvas.drawCircle(mRockerPosition.x, mRockerPosition.y, mRudderRadius, mPaint);
        
  
    }
    
    public boolean inCircle(float tx, float ty){
    	// Tests against mWheelPoint and mWheelRadius, not against mCtrlPoint.
    	return MathUtils.inCircle(tx, ty, mWheelPoint, mWheelRadius);  
    }
    
    
    
    
    
    private int queueLen =9;//队列输出平均值方案
    private float[] xQueue = new float[queueLen];
    private float[] yQueue = new float[queueLen]; 
    private void initQueue(){
		for(int i=0;i<queueLen;i++){
			xQueue[i]=0;
		}
		for(int i=0;i<queueLen;i++){
			yQueue[i]=0;
		}
	}  
    
	 
	 
	/**
	 * Shifts the history one slot left, appends the new value and returns the sum of all nine
	 * divided by nine.
	 */
	private float xAVG(float x){
		float t =0;
		for(int i=1;i<queueLen;i++){
			xQueue[i-1]=xQueue[i];
			t+=xQueue[i-1];
		}
		xQueue[queueLen-1]=x;
		t+=x;
		return t/queueLen;
	} 
	 
	private float yAVG(float x){
		float t =0;
		for(int i=1;i<queueLen;i++){
			yQueue[i-1]=yQueue[i];
			t+=yQueue[i-1];
		}
		yQueue[queueLen-1]=x;
		t+=x;
		return t/queueLen;
	} 
}
