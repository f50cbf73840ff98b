/*
 * Shows a one-axis stick made of a wheel image, a knob image and a PathView inflated from
 * widget_rx_rudder, and turns touches into value pairs sent to a RudderListener as ACTION_RUDDER.
 * onWindowFocusChanged has to run before touches: it measures the knob and wheel and sets
 * mCtrlPoint, the home centre cCtrlPoint, the usable radius and offsetX/offsetY, which every value
 * mapping subtracts. onTouchEvent moves the knob along x or y depending on isRight and clips it at
 * the rim. It then maps the knob position to 0–255 with a dead zone around 128, and on release
 * returns the knob to the centre or, in hold mode, keeps its height. Draw-line mode and
 * setCtrlPoint move the centre itself.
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
 * 方向盘 左右控制
 */
public class RockerBgView extends RelativeLayout {
	public static final int ACTION_ATTACK = 2;
	/**
	 * Passed as the first argument of every onSteeringWheelChanged call.
	 */
	public static final int ACTION_RUDDER = 1;
	private static final String TAG = "RockerBgView"; 

	/**
	 * Chooses the axis the knob follows in onTouchEvent and the images in setWheelBackground; it
	 * starts from the static right, and setRight changes it later without touching the wheel image
	 * chosen in initView.
	 */
	private boolean isRight = right;
    private boolean isStop = false; 
    private boolean ismove;

    /**
     * Where the knob is laid out; onTouchEvent reads it to compute the values sent.
     */
    private Point mRockerPosition = new Point(185,185); 
    /**控制点*/
    private Point mCtrlPoint = new Point(185,185);
    /**
     * Home centre captured in onWindowFocusChanged; draw-line mode measures its shift from here
     * and setDrawLineEnable(false) restores it.
     */
    private Point cCtrlPoint = new Point(185,185);
    /**默认摇杆的半径*/
    private int mRudderRadius =  69;
    /**摇杆背景的半径*/
    private int mWheelRadius = 240;
    
    /**
     * Each instance takes it into isRight when made (initView reads it for the background), so
     * setR has to run before construction to get the vertical stick.
     */
    private static boolean right = false;
       
        
    private RudderListener listener = null;
    
    
    private ImageView rudderBtn;
    private ImageView rudderBtnWheel;//遥控杆最下面的背景
    private Context mContext;
    
    
    
    public static void setR(boolean r){
    	right=r;
    }
    
    
    
    /***
     * 获取摇杆的半径
     */
    
    public int getmRudderRadius() {
    	// Refreshes the cached knob radius from the knob's measured width whenever the knob view
    	// exists.
    	if(rudderBtn!=null){
    		 mRudderRadius =  rudderBtn.getWidth()/2;
    	}
		return mRudderRadius;
	}

    /***
     * 获取摇杆背景的半径
     */
	public int getmWheelRadius() {
		// Overwrites mWheelRadius with the wheel's full half width, replacing the smaller radius
		// set in onWindowFocusChanged that the touch mapping then uses.
		if(rudderBtnWheel!=null){
	   		 mWheelRadius = rudderBtnWheel.getWidth()/2;
	   	}
			return mWheelRadius;
	}
     
    public void setRight(boolean isright){
    	this.isRight = isright;
    }

    
    
    public void setSpeed(int speed) {
       
    }
    
    
   
    /**
     * Returns the stored radius without re-measuring, unlike getmWheelRadius.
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

    
    
    /**
     * Places the knob from an input on a 0–256 scale: 128 maps to offsetX + mWheelRadius, the
     * centre, and 0 maps to offsetX, so with radius 120 an x of 64 lands at offsetX + 60. y is not
     * inverted here, so 0 lands at the top edge. The result also replaces mCtrlPoint, which
     * onTouchEvent uses as the centre.
     */
    public void setCtrlPoint(Point point) {
        
        float tX = point.x;
        float tY = point.y;
        // xAVGf and yAVGf return their argument unchanged; they only record it in the queues.
        tX = xAVGf(point.x);
        tY = yAVGf(point.y);
       
        int vx = (int) (mWheelRadius * tX / 128.0f) + offsetX;
        int vy = (int) (mWheelRadius * tY / 128.0f) + offsetY;
        

        mCtrlPoint = new Point(vx, vy);
        
        mRockerPosition = new Point(mCtrlPoint);
        
        if(mRockerPosition!=null){
        	setRockerPosition(mRockerPosition);
        }
        
        
        postInvalidate();
    }
    
    
    
    /**
     * Top-left corner of the square the knob travels in (centre minus radius); subtracting it
     * turns a knob position into 0..2·radius for the value mapping.
     */
    private int offsetX;
    private int offsetY;
    
    public RockerBgView(Context context) {
        super(context);
        mContext = context;
        initQueue();
        setKeepScreenOn(true);
        initView();
        setFocusable(true);
        setFocusableInTouchMode(true); 
    }

    public RockerBgView(Context context, AttributeSet attrs) { 
        super(context, attrs);
        mContext = context;  
        initQueue();
        initValue(attrs);
        setKeepScreenOn(true);
        
        initView();

        setFocusable(true);
        setFocusableInTouchMode(true); 
        
    }

    public RockerBgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;  
        initQueue();
        initValue(attrs);
        setKeepScreenOn(true);
        initView();
        setFocusable(true);
        setFocusableInTouchMode(true); 
    }

    private void initValue(AttributeSet attrs){
    }
    
 
	private void initView(){
        // Inflates into this layout, looks up the wheel, knob and PathView, and gives the PathView
        // a back reference to this view.
        View.inflate(mContext, R.layout.widget_rx_rudder, this);
        
        rudderBtnWheel = (ImageView) findViewById(R.id.rudderBtnWheel);
        rudderBtn = (ImageView) findViewById(R.id.rudderBtn);
             pathView = (PathView) findViewById(R.id.rocker_pathview);
       pathView.setRocker(this);
        if(right){
        	rudderBtnWheel.setBackgroundResource(R.mipmap.rocker_v_bg);
        }else{
        	rudderBtnWheel.setBackgroundResource(R.mipmap.rocker_h_bg);
        }
        
    
    }
    	
    public void setPathViwVisib(boolean v){
    	if(v){
    	      pathView.setVisibility(VISIBLE);
    	}else{
    		  pathView.setVisibility(GONE);
    	}
    }
   
    
    
    
    /**
     * Shows or hides the wheel and knob together; GONE also frees their layout space.
     */
    public void setWheelVisib(boolean v){
    	if(v){
    		 rudderBtnWheel.setVisibility(VISIBLE);
    		 rudderBtn.setVisibility(VISIBLE);
    	}else{
    		rudderBtnWheel.setVisibility(GONE);
   		 rudderBtn.setVisibility(GONE);
    	}
    }
    
    /**
     * operate picks the ball and rocker_*_bg images, otherwise ball_v and the v / h images; the
     * wheel image follows isRight, so this also refreshes it after setRight.
     */
    public void setWheelBackground(boolean operate) { 
    	if(operate){
    		  rudderBtn.setBackgroundResource(R.mipmap.ball);
    		  if(isRight){
    	    		rudderBtnWheel.setBackgroundResource(R.mipmap.rocker_v_bg);
    	    	}else{
    	    		rudderBtnWheel.setBackgroundResource(R.mipmap.rocker_h_bg);
    	    	}
    	}else{
    		 rudderBtn.setBackgroundResource(R.mipmap.ball_v);
    		 if(isRight){
     	    		rudderBtnWheel.setBackgroundResource(R.mipmap.v);
     	    	}else{
     	    		rudderBtnWheel.setBackgroundResource(R.mipmap.h);
     	    	}
    	}
    }
        
    public void setRudderListener(RudderListener rockerListener) {
        this.listener = rockerListener;
    }     
    
    
    
    
    
    
        
    /*****
     * 设置摇杆的位置
     * @param point
     */
    private void setRockerPosition(Point point) { 
    	
    	// Lays the knob out as a square of side 2·mRudderRadius centred on the point;
    	// mRudderRadius is the default 69 until onWindowFocusChanged measures the knob.
    	if(point!=null){
    		  int left = point.x-mRudderRadius;
        	  int top = point.y-mRudderRadius;
        	  int right = point.x+mRudderRadius;
        	  int bottom = point.y+mRudderRadius;
        	  rudderBtn.layout(left, top, right, bottom);
        	  rudderBtn.postInvalidate();
        	  postInvalidate();
    	}
    
        
    }
    
    
 public void setWheelPosition(Point point) { 
    	
    	// Uses the wheel's measured half width, so the wheel keeps its size and is only moved to
    	// centre on the point.
    	int w = rudderBtnWheel.getWidth()/2;
    	
	      
	      int left = point.x-w;
    	  int top = point.y-w;
    	  int right = point.x+w;
    	  int bottom = point.y+w;
    	  rudderBtnWheel.layout(left, top, right, bottom);
    	  rudderBtnWheel.postInvalidate();
    	  postInvalidate();
    	
    
        
    }
    
    /**
     * Selects the output range in onTouchEvent: 2 gives 0–255, 1 gives 50–206 and 0 gives 90–166,
     * each centred on 128; setSpeed leaves it unchanged.
     */
    private int speed =2;
    int lineOffsetX = 0;
    int lineOffsetY = 0;
    
    private boolean isDrawLine;
	private PathView pathView;
	/**
	 * When set, the knob keeps its vertical position on release, and DOWN events send nothing.
	 */
	private boolean isHold;
    
    @Override
    public boolean onTouchEvent(MotionEvent event) { 
    	
    	System.out.println("touchshijian");
    	
    	// Coordinates are relative to this view, the same space as mCtrlPoint and the knob layout.
    	float x = event.getX(); 
        float y = event.getY(); 
        // Neutral values: an accepted DOWN skips the move mapping and sends these, 128/128.
        int vx =128;
        int vy =128;
        
        // Distance from the current centre, taken before draw-line mode can move that centre on
        // DOWN.
        int len = MathUtils.getLength(mCtrlPoint.x, mCtrlPoint.y , x, y);
      
    	System.out.print("距离=="+len);
        
    	if(event.getAction()==MotionEvent.ACTION_DOWN){
    		
    		// Hold keeps the knob at the height the last release left it.
    		mRockerPosition.set(mCtrlPoint.x, isHold ? mRockerPosition.y : mCtrlPoint.y);
    		
    		System.out.println("执行down");
    		
    		
    		// Draw-line mode recentres the wheel and knob on the finger. lineOffsetX and lineOffsetY keep
    		// the shift from the home centre so the output stays relative to home.
    		if(isDrawLine){
    			 lineOffsetX =	(int) x - cCtrlPoint.x;
    	    	 lineOffsetY = (int) y - cCtrlPoint.y;
    	    	 System.out.println("执行划线"+lineOffsetX+" ofy"+lineOffsetY);
    	        setWheelPosition(new Point((int) x,  (int) y));
    	        
    	        setRockerPosition(new Point((int) x,  (int) y));
    	        
    	        mCtrlPoint =	new Point((int) x,  (int) y);
    		}
    		
                // A DOWN outside the wheel resets the knob and returns before anything is laid out
                // or sent, and down stays false.
                if(len>mWheelRadius){ 
                	mRockerPosition.set(mCtrlPoint.x, isHold ? mRockerPosition.y : mCtrlPoint.y);
                	return true;
                }else{
                	// This is what getState reports until the next UP.
                	down = true;
                }
                
                
    	}
    	
    	
    	if(event.getAction()==MotionEvent.ACTION_MOVE){
    		
    		
    		System.out.println("执行move");
    		
    		// Inside the wheel the knob follows one axis only: x when isRight is false, y when it
    		// is true. The other axis stays on the centre.
    		if(len<=mWheelRadius){
    			
    			System.out.println("执行move1");
    			
    			
    			if(!isRight){          
                    mRockerPosition.set((int)x, mCtrlPoint.y);         
                }else{
                    mRockerPosition.set(mCtrlPoint.x, (int)y);        
                }
    			
    		}else{
    			
    			System.out.println("执行move2");
    			
    			/***重要代码 true*/
    	    	if(!isRight){
    	    		
    	    		// Outside the wheel, MathUtils gives a rim point for the finger's direction;
    	    		// only its x is applied, and only when inCircle reports it as not inside,
    	    		// otherwise the knob keeps the position from the previous event.
    	    		Point borderPoint = MathUtils.getBorderPoint(mCtrlPoint, new Point((int)x, (int)y), mWheelRadius);
    	    			boolean borderInside = MathUtils.inCircle(borderPoint.x, borderPoint.y, mCtrlPoint, mWheelRadius);
    	    			 if(!borderInside){
    	    				 borderPoint= MathUtils.getBorderPoint(mCtrlPoint, new Point((int) x, (int) y), mWheelRadius);
    	    				 System.out.println("执行move2-if右得x的值:"+x+"y的值:"+mCtrlPoint.y);
    	    				 mRockerPosition.set(borderPoint.x,mCtrlPoint.y);
    	    				      	    			   
    	    	    	      }   
    	       }else{
    	    	   
    	    	   // Same as the branch above but on the y axis.
    	    	   Point borderPoint = MathUtils.getBorderPoint(mCtrlPoint, new Point((int)x, (int)y), mWheelRadius);
	    			boolean borderInside = MathUtils.inCircle(borderPoint.x, borderPoint.y, mCtrlPoint, mWheelRadius);
	    			 if(!borderInside){
	    				 borderPoint= MathUtils.getBorderPoint(mCtrlPoint, new Point((int) x, (int) y), mWheelRadius);
	    				 System.out.println("执行move2-if左得x的值:"+mCtrlPoint.x+"y的值:"+y);
	    				 mRockerPosition.set(mCtrlPoint.x,borderPoint.y);
	    				      	    			   
	    	    	      }
       	    	   
       	    	   
       	       } 
    	}
    		
    	 
    	if(speed==2){
   		 // Worked through with mWheelRadius 100: a knob 150 px right of offsetX gives 150 ×
   		 // 255/200 = 191, and at the centre it gives 100 × 1.275 = 127. The y term is measured
   		 // from the bottom, so the top rim gives 255 and the bottom rim 0.
   		 vx	   = (int) (0 + (float)(mRockerPosition.x -lineOffsetX-offsetX)  * (255.0f/(2.0f*mWheelRadius))) ;
   		 vy	 =  (int) (0 + (float)(2*mWheelRadius -(mRockerPosition.y -lineOffsetY-offsetY))*(255.0f/(2.0f*mWheelRadius))) ;
   	
   	 }
		
   	 if(speed==1){
   		 
   		 vx	   = (int) (50 + (float)(mRockerPosition.x -lineOffsetX-offsetX)  * (156.0f/(2.0f*mWheelRadius))) ;
   		 vy	 =  (int) (50 + (float)(2*mWheelRadius -(mRockerPosition.y -lineOffsetY-offsetY))*(156.0f/(2.0f*mWheelRadius))) ;
   	
   	 }
		
   	 if(speed==0){
   		 vx	   = (int) (90 + (float)(mRockerPosition.x -lineOffsetX-offsetX)  * (76.0f/(2.0f*mWheelRadius))) ;
   		 vy	 =  (int) (90 + (float)(2*mWheelRadius -(mRockerPosition.y -lineOffsetY-offsetY))*(76.0f/(2.0f*mWheelRadius))) ;
   		 
   	 }
   	 
   	 // Dead zone: 109 to 147 become 128, so the centre's 127 and small moves near it send neutral;
   	 // with radius 100, a knob 115 px from the edge gives 146 and is snapped, while 120 px gives
   	 // 153 and is not.
   	 if(vx<148 && vx > 108){
   		 vx=128;
   	 }
   	 
   	 if(vy<148 && vy > 108){
   		 vy=128;
   	 }
   	  	 
   	System.out.print("发送的Vx::"+vx+"  发送的Vy::"+vy);
   	 
    	}
    	
    	
    	if(event.getAction()==MotionEvent.ACTION_UP){
    		
    		if(isHold){
    			// Hold keeps y, so the held height is what the release reports; otherwise both
    			// axes return to the centre.
    			mRockerPosition = new Point(mCtrlPoint.x,mRockerPosition.y);
    		}else{
    			mRockerPosition = new Point(mCtrlPoint);
    		}
    		// Release values use 256, flipped vertically as in the move mapping, and no dead zone.
    		// The centre gives 129 / 258 * 256 = 128, the lower rim 0, and the top's 256 is sent as
    		// 255.
    		vx	   = (int) ( ((float)(mRockerPosition.x -lineOffsetX-offsetX)  /  (2.0f*mWheelRadius)) *  256.0f) ;
    		vy	 =  Math.min(255, (int) ( ((float)(2*mWheelRadius -(mRockerPosition.y -lineOffsetY-offsetY)) /  (2.0f*mWheelRadius)) *  256.0f)) ;
    		down = false;
    	}
    	
    	
    	
    	 
    	  
        if(mRockerPosition!=null){

            // The knob is re-laid out on every event that gets this far, whether or not a value is
            // sent.
            setRockerPosition(mRockerPosition);
            
            System.out.println("发送数据x"+vx+"  y"+vy);
            if (listener != null && !(isHold && event.getAction()==MotionEvent.ACTION_DOWN)) { 
            	System.out.println("发送数据1");
            	
            	// This is sent on every event that reaches here, including
            	// an accepted DOWN, but a DOWN in hold mode, which keeps the held value.
            	listener.onSteeringWheelChanged(ACTION_RUDDER, new Point(vx, vy));
            	 
            }
        	  
        }
        
        
        postInvalidate();   
       return true; 
    }
        
    
    
    
    
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus); 
        if(hasWindowFocus){
            // 获取摇杆的宽度作为半径
            mRudderRadius =  rudderBtn.getWidth()/2;
            // 获取摇杆初始中心点坐标: where the layout centres the knob, not where hold or draw-line
            // mode may have moved it.
            mCtrlPoint = new Point((getWidth() - rudderBtn.getWidth())/2 + mRudderRadius, (getHeight() - rudderBtn.getHeight())/2 + mRudderRadius); 
            cCtrlPoint = mCtrlPoint;
 
            // Usable travel radius is half the wheel minus 0.8 of the knob width, keeping the knob
            // inside the picture; a 400 px wheel and a 100 px knob give 200 − 80 = 120.
            mWheelRadius = (int) (rudderBtnWheel.getWidth()/2 - rudderBtn.getWidth()*0.8);
             
            
            // With the example above and a centre at (300, 300), offsetX and offsetY are both 180.
            offsetX = mCtrlPoint.x-mWheelRadius;
    		offsetY = mCtrlPoint.y-mWheelRadius;

        	
         
            postInvalidate();
        } 
    }
    

    
    
    /**
     * Turning draw-line mode off clears the shift, puts the centre, wheel and knob back at the
     * home centre and ends the PathView animation; turning it on changes nothing until the next
     * DOWN.
     */
    public void setDrawLineEnable(boolean enable) {
    	isDrawLine = enable;
    	if(!isDrawLine){
    		lineOffsetX = 0;
   		 	lineOffsetY = 0;
   		 	mCtrlPoint = cCtrlPoint;
   		 	setWheelPosition(mCtrlPoint);
   		 	setRockerPosition(mCtrlPoint);
   		 	pathView.finishFlyAnim();
    	}
    }
    
    
    /**
     * Hold parks the knob at the centre x and one wheel radius below the centre, on the bottom
     * rim, which the move mapping turns into vy 0; turning hold off returns the knob to the
     * centre. No value is sent here.
     */
    public void setHold(boolean hold){
    	isHold = hold;
    	
    	if(isHold){
    		mRockerPosition = new Point(mCtrlPoint.x,mCtrlPoint.y+this.getWheelRadius());
    	}else{
    		mRockerPosition = new Point(mCtrlPoint);
    	}
    	setRockerPosition(mRockerPosition);
    }
    
    
    private boolean down = false;
    public boolean getState(){
    	return down;   	
    }
    
    
    
    
    /**
     * Nine-slot history for the averaging helpers, one array per axis.
     */
    private int queueLen =9;//队列输出平均值方案
    private float[] xQueue = new float[queueLen];
    private float[] yQueue = new float[queueLen]; 
    /**
     * Sets every slot to 0, so averages start low until the history fills.
     */
    private void initQueue(){
		for(int i=0;i<queueLen;i++){
			xQueue[i]=0;
		}
		for(int i=0;i<queueLen;i++){
			yQueue[i]=0;
		}
	}  


    /**
     * Shifts the history one slot left, appends the new value and returns the mean of all nine; on
     * a fresh queue, a first call with 90 gives 90 / 9 = 10.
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
	
	/**
	 * Keeps the queue shift but returns t as given, so setCtrlPoint gets no smoothing.
	 */
	private float xAVGf(float t){
		float x =t;        
		for(int i=1;i<queueLen;i++){
			xQueue[i-1]=xQueue[i];
		}
		xQueue[queueLen-1]=x;
		return x;
	} 
	
	
	private float yAVGf(float t){
		float x =t;
		
		for(int i=1;i<queueLen;i++){
			xQueue[i-1]=xQueue[i];
		}
		yQueue[queueLen-1]=x;
		return x;
	} 
}
