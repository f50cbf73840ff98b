/*
 * Plays back a recorded video through the FHSDK player inside an SDL-based activity and lays a
 * control overlay over it: play or pause, elapsed and total time, and a back button. onResume sets
 * the display rect and play info on every resume and builds the overlay and handlers once. A
 * runnable polls the current pts every 100 ms and posts UPDATE_PROGRESS to handler, which reads
 * the recording's start and stop times at the first nonzero pts and then refreshes the elapsed
 * label. When the activity finishes, onStop loads the live-stream settings from the "transInfo"
 * preferences into PlayInfo and starts PreviewActivity, and onDestroy stops the poll and quits
 * playback.
 */
package com.peldaro.rxdrone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fh.lib.Define;
import com.fh.lib.FHSDK;
import com.fh.lib.PlayInfo;
import com.fh.lib.SDLActivity;
import com.fh.util.ActivtyUtil;
import com.fh.util.Common;
import com.fh.util.MsgCallback;
import com.fh.util.MyApplication;

/**
 * 视频播放
 */
public class VideoPlayActivity extends SDLActivity {
    private final static String TAG = "VideoPlayActivity";
    private static final int[] audioType = {0,1};
    private static final  int NOTIFY_QUIT = 0;
    private static final  int UPDATE_PROGRESS = 1;
    private static final  int MENU_GONE = 2;
    private static final  int SEEKBAR_MAX_NUM = 10000;
    private Handler handler;
    private LayoutInflater inflater;
    private View view;
    private TextView mPBCurrentTime;
    private TextView mPBStopTime;
    private RelativeLayout controlLayout;
    private ImageView btnPBPlay;
    private ImageButton backBtn;

    /**
     * Public and static, so these times are shared across instances and kept after this activity
     * ends.
     */
    public static long PBStartTime = 0;
    public static long PBStopTime = 0;
    private boolean isPBPause = false;
    private boolean isStopSendMsg = false;
    private long PBVideoLen = 0;
    private long PBVideoCurLen = 0;

    /**
     * Takes the static start time as it stands when the activity is constructed.
     */
    private long CurrentTime = PBStartTime;
    private MsgCallback mMsgCallback;

    private String recFileName = null;
    private DisplayMetrics dm;
    private boolean isFill = false;
    private long mExitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Log.i(TAG,"VideoPlayActivity onCreate");
        (MyApplication.getInstance()).addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The play info is set on every resume; the overlay, handlers and progress poll are made
        // once, so a resume after a pause keeps them. viewInit needs the inflater assigned here.
        inflater = (LayoutInflater) getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playInit();
        if (view == null) {
            viewInit();
            createHandler();
        }
    }
    public void createHandler()
    {
        hPBUpdate = new Handler();
        // The first run is queued on the main thread and only runs after this method returns, by
        // which time handler below is assigned.
        hPBUpdate.post(updateProgressThread);
        handler = new Handler(){
            // Per-handler flag, so the recording's start and stop times are fetched only once per
            // handler.
            boolean GetRecInfo = true;
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATE_PROGRESS:
                        CurrentTime = FHSDK.getCurrentPts();
                        if(0!=CurrentTime){
                            if(GetRecInfo){
                                Define.PBRecTime pbRecTime = (new Define()).new PBRecTime();
                                FHSDK.getRecTimeInfo(pbRecTime);
                                PBStopTime = pbRecTime.pbStopTime;
                                PBStartTime = pbRecTime.pbStartTime;
                                // The span is divided by 1000 twice before display: a span of
                                // 90,000,000 gives PBVideoLen 90,000, and 90 goes to intToTime.
                                PBVideoLen = (PBStopTime-PBStartTime)/1000;
                                mPBStopTime.setText(Common.intToTime(PBVideoLen/1000));
                                GetRecInfo = false;
                            }
                            // Elapsed pts in milliseconds, shown in seconds like the length.
                            PBVideoCurLen = (CurrentTime-PBStartTime)/1000;
                            // The elapsed label updates only once a positive length is known.
                            if(PBVideoLen>0)
                                mPBCurrentTime.setText(Common.intToTime(PBVideoCurLen/1000));
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }
    public void playInit()
    {
        Log.i(TAG,"playInit():PlayInfo.pbRecFilePath="+PlayInfo.pbRecFilePath);
        setVideoShowRect(isFill);
        // A new PlayInfo goes to the SDK on every resume, after the show rect is set.
        FHSDK.setPlayInfo(new PlayInfo());
    }
    public void viewInit()
    {
        view = inflater.inflate(R.layout.activity_playback_locate_video, null);
        // The overlay is added to the inherited mLayout, so it sits in the same layout the SDL
        // view uses.
        mLayout.addView(view);
        mPBCurrentTime = (TextView) view.findViewById(R.id.pbCurrentTime);
        mPBStopTime = (TextView) view.findViewById(R.id.pbStopTime);
        btnPBPlay = (ImageView) view.findViewById(R.id.btnPBPlay);
        backBtn = (ImageButton) view.findViewById(R.id.backBtn);
        btnPBPlay.setOnClickListener(locatePBPlayListener);
        controlLayout = (RelativeLayout) findViewById(R.id.control);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Log.i(TAG, "manualViewInit():Complete!");
    }

    private Handler hPBUpdate;

    private View.OnClickListener locatePBPlayListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // State and icon change only when the SDK call returns true; a failed call leaves both
            // as they were. A paused player shows the play icon, and a playing one shows the pause
            // icon.
            if(isPBPause&&FHSDK.locateContinuePBPlay()){
                isPBPause = isPBPause?false:true;
                btnPBPlay.setBackgroundResource(R.mipmap.video_pause);
            }else if(!isPBPause&&FHSDK.locatePausePBPlay()){
                isPBPause = isPBPause?false:true;
                btnPBPlay.setBackgroundResource(R.mipmap.video_play);
            }
    }};
    Runnable updateProgressThread = new Runnable() {
        public void run() {
            // Nothing is posted while the pts is 0 or isStopSendMsg is true, but the runnable
            // reschedules itself every 100 ms until onDestroy removes it.
            if(0 != FHSDK.getCurrentPts()&&!isStopSendMsg){
                Message msg = handler.obtainMessage();
                msg.what = UPDATE_PROGRESS;
                handler.sendMessage(msg);
            }
            hPBUpdate.postDelayed(updateProgressThread, 100);
        }
    };

    /*全屏显示*/
    public void setVideoShowRect(boolean isFill){
        // The rect spans the whole display in pixels, and isFill goes to the SDK with it.
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Rect rect = new Rect();
        rect.left=0;
        rect.right=dm.widthPixels;
        rect.top=0;
        rect.bottom=dm.heightPixels;
        Log.i(TAG, String.format("setVideoShowRect:left=%d,top=%d,right=%d,bottom=%d", rect.left,rect.top,rect.right,rect.bottom));
        FHSDK.setShowRect(rect,isFill);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputed after a configuration change, since width and height swap on rotation.
        setVideoShowRect(isFill);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if( keyCode == KeyEvent.KEYCODE_BACK){
            // The first press, or any press more than 2000 ms after the last, shows a toast and
            // records the time. Example: presses at t and at t+1500 close the player, while a
            // second press at t+2500 only shows the toast again.
            if((System.currentTimeMillis()-mExitTime) > 2000){
                ActivtyUtil.openToast(VideoPlayActivity.this, (String) getText(R.string.id_doubleClickToExit));
                mExitTime = System.currentTimeMillis();
            } else {
                flag = super.onKeyDown(keyCode, event);
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
    public int getFrameCacheNum() {
        int mFrameCacheNum = 0;
        SharedPreferences sp = this.getSharedPreferences("transInfo",
                MODE_PRIVATE);
        if(sp != null){
            // A missing or empty value gives 0; otherwise the string is parsed, and
            // Integer.parseInt throws NumberFormatException on non-numeric text.
            if("".equals(sp.getString("mFrameCacheNum", ""))){
                mFrameCacheNum = 0;
            }else{
                mFrameCacheNum = Integer.parseInt(sp.getString("mFrameCacheNum", "0"));
            }
        }
        return mFrameCacheNum;
    }
    private int mTransMode;
    /**
     * Reads an int preference that defaults to 0, also keeping it in mTransMode.
     */
    public int getTransMode() {
        SharedPreferences sp = this.getSharedPreferences("transInfo",
                MODE_PRIVATE);
        if(sp != null){
            mTransMode = sp.getInt("transMode", 0);
        }
        return mTransMode;
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Only a closing player goes back to the live preview; another screen over it keeps it.
        if (!isFinishing()) {
            return;
        }
        // PlayInfo is set before PreviewActivity starts, so the preview begins with these values.
        PlayInfo.playType = 0;
        PlayInfo.transMode = getTransMode();
        PlayInfo.frameCacheNum = getFrameCacheNum();
        Intent intent = new Intent(this,PreviewActivity.class);
        startActivity(intent);
    }
    @Override
    protected void onDestroy() {
        Log.i(TAG,"onDestroy()");
        // hPBUpdate stays null when the overlay was never built, so there is then no callback to
        // remove.
        if(null!=hPBUpdate){
            hPBUpdate.removeCallbacks(updateProgressThread);
        }
        FHSDK.quitVideoPlay();
        Log.i(TAG, "quitVideoPlay()");
        super.onDestroy();
    }

}
