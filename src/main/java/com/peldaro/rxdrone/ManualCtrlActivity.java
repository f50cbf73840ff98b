package com.peldaro.rxdrone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fh.beans.StreamInfo;
import com.fh.util.ActivtyUtil;
import com.fh.util.AppUtils;
import com.fh.util.BufChangeHex;
import com.fh.util.Common;
import com.fh.util.FileInfo;
import com.fh.util.FlyCommand;
import com.fh.util.IActions;
import com.fh.util.IConstants;
import com.fh.util.MsgCallback;
import com.fh.util.MyApplication;
import com.fh.util.Protocol2;
import com.fh.util.Protocol3;
import com.fh.util.ProtocolCallback;
import com.fh.util.SettingChange;
import com.fh.util.ShootSoundTask;
import com.fh.util.StorageUtil;
import com.fh.util.TimeFormater;
import com.fh.util.ToastUtils;
import com.fh.util.ZoomImageThread;
import com.fh.util.ZoomJpgThread;
import com.jieli.lib.stream.beans.DeviceVersionInfo;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.interfaces.OnRTStreamListener;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.tools.AVIStreamer;
import com.jieli.lib.stream.tools.AVPlayer;
import com.jieli.lib.stream.tools.AVPlayerException;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.tools.ParseHelper;
import com.jieli.lib.stream.udp.IActionListener;
import com.fh.util.UdpClintInplC;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;
import com.micro.ViewUtils;
import com.micro.util.CommandManager;
import com.micro.util.PreferencesHelper;
import com.micro.view.annotation.ViewInject;
import com.micro.view.annotation.event.OnClick;
import com.peldaro.service.CommunicationService;
import com.peldaro.util.FileUtil;
import com.peldaro.util.MusicControlUtils;
import com.peldaro.widget.AvcEncoder;
import com.peldaro.widget.ManualView;
import com.peldaro.widget.MicroTrimView;
import com.peldaro.widget.MjpegView;
import com.peldaro.widget.MotionView;
import com.peldaro.widget.PathView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;

public class ManualCtrlActivity extends AppCompatActivity implements MsgCallback,IConstants,IActions,ICommon,FlyCommand,OnRecordListener {

    private static final String TAG = "PreviewActivityTAG";
    private DeviceBroadcastReceiver mReceiver;
    public static long PBStartTime = 0;
    public static long PBStopTime = 0;
    /**
     * What codes for mHandler. The photo and video codes are posted by the buttons and again by
     * the device's mode reply; MSG_UPDATE_RECORDING_UI is derived as MSG_BROWSE_FILE + 1, so
     * 0xABC2 + 1 gives 0xABC3, distinct from the three codes above it.
     */
    private static final int MSG_TAKE_VIDEO = 0xABC0;
    private static final int MSG_TAKE_PHOTO = 0xABC1;
    private static final int MSG_BROWSE_FILE = 0xABC2;
    private static final int MSG_UPDATE_RECORDING_UI = MSG_BROWSE_FILE + 1;
    /**
     * Digit table for appendHex: an index from 0 to 15 picks the upper-case digit, so a nibble of
     * 10 becomes 'A' and the byte 0x3C becomes "3C".
     */
    private static final String HEX = "0123456789ABCDEF";
    /**
     * Returned unchanged by getSettingPath; the doubled slash is part of the value.
     */
    private static final String REC_PATH = "/DCIM//camera";
    private PackageManager manager;//得到包管理
    private boolean enmode;
    private boolean drawline;
    private boolean rightmode;
    private boolean voicemode;
    /**
     * True only while tilt control is selected by manualBtnClick. The sensor callback copies tilt
     * into the sticks and protocol1 only when this is set, follow mode is off and
     * manualView.getRightState() is false.
     */
    private boolean grayFlag;
    private  double version;
    /**
     * Follow mode switch, flipped by folClick. While set, the sensor callback overrides
     * protocol1's channels 1 and 2, and manualBtnClick and postHold refuse to act.
     */
    private boolean followFlag=false;
    private boolean isFill = true;
    private int mTransMode = 1;

    private boolean arm;
    private boolean nohead;
    private boolean isRth;
    private boolean isHold;
    /**
     * Counts sensor readings in follow mode that arrive without a step; on the 70th it resets to 0
     * and recentres channel 2. A reading with a step also resets it.
     */
    int mStep;
    int mvalue;
    boolean stop;

    private boolean isVr;
    private boolean isManual = true;
    private boolean isinit;
    private boolean issave;
    /**
     * Speed step shown on con_speed: 0 is 30%, 1 is 60%, and 2 (100%) is stored as -1 so the next
     * press wraps to 0. roll and holdRunnable test for 0 and drawline tests for -1, so a new step
     * value must be handled there too.
     */
    private int speed=0;
    private boolean sendFlag;
    private SharedPreferences sp;

    ProtocolCallback pcb=new ProtocolCallback();
    private SettingChange settingChange = new SettingChange(this);
    private AVPlayer mAVPlayer;
    /**
     * Mirrors protocol1's stick channels from the manual callback; only onHead and retrun send it.
     */
    private Protocol2 protocol2=new Protocol2();
    /**
     * The main control packet. Sticks, tilt, follow, trims, speed and the one-shot flags all write
     * here, and the button handlers send it through mCommandHub.
     */
    private Protocol2 protocol1=new Protocol2();
    /**
     * Receives only stick channels 1 and 2 from the manual callback; rcRunnable sends it
     * repeatedly while rocker mode is on.
     */
    private Protocol3 protocol3=new Protocol3();
    private PackageInfo info;
    private LayoutInflater inflater;
    private View view;
    public MainApplication mApplication;

    /**
     * Created on first use with five threads by startZoomJpegThread and shut down in onDestroy;
     * later submits are then skipped by the isShutdown check.
     */
    private ExecutorService mExecutorService;
    /**
     * Starts true and is set true again by the "connect_success" broadcast; while false,
     * carrrClick shows a wait toast instead of switching views.
     */
    private boolean connected=true;
    /**
     * Taken from the launch intent, set true when wifi_scan sees a matching SSID and false when
     * the Wi-Fi network drops. Photo, video from a button, and the definition switch all require
     * it.
     */
    private boolean online;
    /**
     * Whether the current SSID matched is_rx; the signal handler also clears it when the signal is
     * out of range. carrrClick picks the video background from it.
     */
    private boolean wifiExsit=false;
    /**
     * Rocker mode flag from rockercon. While true, rcRunnable streams protocol3, postHold may show
     * the flight buttons again, and stream replies restart the rocker commands.
     */
    private boolean isRoker=false;
    private String wifiName;

    /**
     * Current scaler for local recording; while null, addZoomData drops frames.
     */
    private ZoomImageThread mZoomImageThread;
    /**
     * Live video size, 640x480 until a front-stream reply with at least six parameters supplies
     * new values.
     */
    private int videoWidth = 640;
    private int videoHeight = 480;
    /**
     * Brightness level passed to the views; the 0057 reply accepts only 0 to 16, while the
     * stream-open reply copies its value without a range check.
     */
    private int light = 0;
    /**
     * Frames per second handed to AvcEncoder; the front-stream reply recomputes it from the frame
     * interval.
     */
    private int frameRate = 30;
    /**
     * True while mAVIStreamer writes live frames to the phone; onVideo and onAudio feed it data
     * only while this is set.
     */
    private boolean noCardRecording = false;
    private List<String> noCardRecordPathList;
    /**
     * Armed by startNoCardTaking once the save path and name are ready; the next video frame
     * becomes the photo and clears it, and the device-mode and SD-card broadcasts clear it too.
     */
    private boolean noCardTaking = false;
    private boolean isOpenFlash = false;
    /**
     * Tracks the encoder recording that takeVideo toggles; it is separate from noCardRecording,
     * which drives the AVI path.
     */
    private boolean isRecording = false;
    private boolean isRecOn = false;
    private String savePhotoPath;
    private String savePhotoName;
    private String lastFileName;

    /**
     * Frames the streamer accepted after scaling, counted in mIActionListener.
     */
    private int frameCount = 0;
    /**
     * Frames the scaler accepted, counted in addZoomData; both counters reset when a scaler
     * starts.
     */
    private int addFrameCount = 0;

    private int serialHandle;
    /**
     * Definition choice toggled by the con_vga button; when true the lens switch is refused and
     * the reopen uses level position 0.
     */
    private boolean isVga;//判断是否为vga
    private long mExitTime;

    /**
     * Output path reported by the streamer's onStart callback.
     */
    private String recPath;
    private CommandManager mCommandManager;
    private CommandHub mCommandHub;
    private boolean isInitData = false;

    /**
     * Tracks the resolution type of the last front frame: type 4 sets it, type 5 clears it, and
     * the view is resized only when it changes.
     */
    private boolean isVGA = true;
    /**
     * Set when a video or photo press first had to switch the device mode; the 0001 reply clears
     * it and reposts the matching message. The socket-init broadcast clears both flags.
     */
    private boolean isVideoTask = false;
    private boolean isPhotoTask = false;
    /**
     * Set by onPhoto so the next video frame only resets the view and is dropped.
     */
    private boolean isPhotoStyle = false;

    private boolean isRTSVoiceOpen = false;
    /**
     * Stream size code sent with the front-stream open request: "1" after a 1280x720 reply, "0"
     * otherwise.
     */
    private String deviceRTSize = "0";
    /**
     * Definition code sent with the front-stream open request; nothing in this class changes it.
     */
    private String deviceDefinition = "1";
    /**
     * Set by the definition switch; the stream-close reply then reopens at currentSizePosition,
     * and a front reply whose third parameter is "1" clears it.
     */
    private boolean isSelectRTSLevel;
    /**
     * Level position used for the reopen: 0 when isVga is true, 1 when false, and -1 before any
     * switch.
     */
    private int currentSizePosition = -1;
    /**
     * Guards against a second open request before a reply: set when an open goes out, cleared by
     * the front reply's third parameter or by a failed front reply.
     */
    private boolean isCmdSend = false;
    private int i=0;

    @ViewInject(R.id.con_ll_menu)
    private LinearLayout ll_menu;
    @ViewInject(R.id.con_ll_trim)
    private LinearLayout ll_trim;
    @ViewInject(R.id.rl_manualview)
    private RelativeLayout rl_manual;
    @ViewInject(R.id.con_drawline)
    private ImageView con_drawline;
    @ViewInject(R.id.con_return)
    private ImageView con_return;
    @ViewInject(R.id.con_rockercon)
    private ImageView con_rockercon;
    @ViewInject(R.id.con_takephoto)
    private ImageButton takephoto;
    @ViewInject(R.id.con_rl_stop)
    private RelativeLayout con_stop;
    @ViewInject(R.id.tvBitRate)
    private TextView tvBitRate;
    @ViewInject(R.id.record_flag)
    private ImageView record_flag;
    @ViewInject(R.id.tvRecTime)
    private TextView tvRecTime;

    private Handler hRecTime;
    private Handler hRecFlag;
    private Handler rcHandler;
    private Handler holdHandler;
    private Handler followHandler;
    /**
     * Main-thread handler for the device photo and video commands, working from status values
     * cached in mCommandManager. When the device is in the other mode it sends a mode change and
     * sets a task flag; the mode reply in the receiver then posts the same message again, so one
     * press can take two passes.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message != null) {
                // Fetched here as well, so the switch below has a hub even if the field was still
                // null.
                if (mCommandHub == null) {
                    mCommandHub = CommandHub.getInstance();
                }
                switch (message.what) {
                    case MSG_TAKE_VIDEO: {
                        String devMode = mCommandManager.getDeviceStatus("0001");
                        Dbug.w(TAG, "TEST : MSG_TAKE_VIDEO >> devMode = " + devMode);
                        System.out.println("发送devmode" + devMode);
                        // In mode "0" the cached 0027 value picks the command: "0" sends 0014 "1",
                        // any other non-empty value except "-1" sends 0015 "1", and an empty or
                        // "-1" value only requests 0027, so that press sends no record command.
                        if ("0".equals(devMode)) {
                            String devState = mCommandManager.getDeviceStatus("0027");
                            Dbug.w(TAG, "TEST : MSG_TAKE_VIDEO >> devState = " + devState);
                            System.out.println("发送devstate" + devState);
                            if ("0".equals(devState)) {
                                System.out.println("发送commend");
                                mCommandHub.sendCommand("1", "0014", "1");
                                break;
                            }
                            if (!TextUtils.isEmpty(devState) && !"-1".equals(devState)) {
                                System.out.println("发送commend2");
                                mCommandHub.sendCommand("1", "0015", "1");
                                break;
                            }
                            System.out.println("发送commend1");
                            mCommandHub.requestStatus("1", "0027");
                            break;
                        }
                        // Any other mode, empty included, first switches with 0001 "0";
                        // isVideoTask makes the mode reply repost MSG_TAKE_VIDEO to finish the
                        // press.
                        System.out.println("发送commend3");
                        mCommandHub.sendCommand("1", "0001", "0");
                        isVideoTask = true;
                    }
                    break;
                    case MSG_TAKE_PHOTO: {
                        String devMode = mCommandManager.getDeviceStatus("0001");
                        Dbug.w(TAG, "TEST :MSG_TAKE_PHOTO >> devMode = " + devMode);
                        // In mode "1" the cached 0009 value decides: "0" sends 0013 "1", "1" sends
                        // nothing, and anything else requests 0009 and stops there.
                        if ("1".equals(devMode)) {
                            String devState = mCommandManager.getDeviceStatus("0009");
                            Dbug.w(TAG, "TEST :MSG_TAKE_PHOTO >> devState = " + devState);
                            if ("0".equals(devState)) {
                                mCommandHub.sendCommand("1", "0013", "1");
                                break;
                            }
                            if (!"1".equals(devState)) {
                                mCommandHub.requestStatus("1", "0009");
                            }
                            break;
                        }
                        // In mode "0" a 0027 value of "1" blocks the mode change; every other case
                        // falls through to the switch below.
                        if ("0".equals(devMode)) {
                            String devState = mCommandManager.getDeviceStatus("0027");
                            if ("1".equals(devState)) {
                                break;
                            }
                        }
                        mCommandHub.sendCommand("1", "0001", "1");
                        isPhotoTask = true;
                    }
                    break;
                    case MSG_UPDATE_RECORDING_UI:
                        ((Integer) message.obj).intValue();
                        break;
                    default:
                        break;
                }
            }
            // Returning false passes the message on to Handler.handleMessage, which is not
            // overridden here.
            return false;
        }
    });

    private WifiManager wifiManager=null;
    private WifiInfo wifiInfo=null;
    private Timer timer;
    /**
     * Starts true, so the operator overlay covers the video and takePhotoCar, takeVideoCar and
     * vrCar ignore presses until carrrClick flips it; setCarWifi sets it back.
     */
    private boolean isOperate=true;

    /**
     * Filled with display metrics in motionViewInit on each resume.
     */
    private DisplayMetrics dm;
    @ViewInject(R.id.con_audio)
    private ImageView con_audio;
    @ViewInject(R.id.con_wificar)
    private ImageButton car_wifi;
    @ViewInject(R.id.con_backcar)
    private ImageButton car_back;
    @ViewInject(R.id.con_takephotocar)
    private ImageButton car_takephoto;
    @ViewInject(R.id.con_videocar)
    private ImageButton car_recordvideo;
    @ViewInject(R.id.con_vrcar)
    private ImageButton car_vr;
    @ViewInject(R.id.con_albumcar)
    private ImageButton car_album;
    /**
     * Turns the codes posted by getWIFIRssi's timer task into icons on the main thread, 1 being
     * strongest and 4 weakest. Code 5 and any unknown code show the empty icon and clear
     * wifiExsit, which makes carrrClick show the placeholder background.
     */
    private Handler handlerwifi = new Handler(new Handler.Callback() {//按信号强度更新wifi图标
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    car_wifi.setImageResource(R.mipmap.wifi_full);
                    break;
                case 2:
                    car_wifi.setImageResource(R.mipmap.wifi_three);
                    break;
                case 3:
                    car_wifi.setImageResource(R.mipmap.wifi_two);
                    break;
                case 4:
                    car_wifi.setImageResource(R.mipmap.wifi_one);
                    break;
                case 5:
                    car_wifi.setImageResource(R.mipmap.wifi_z);
                    wifiExsit = false;
                    break;
                default:
                    wifiExsit = false;
                    car_wifi.setImageResource(R.mipmap.wifi_z);
                    break;
            }
            return false;
        }
    });

    /**
     * The four trim controls report positions through trim1CB to trim4CB, which forward them to
     * protocol1 unchanged and may persist them.
     */
    @ViewInject(R.id.trim_1)
    private MicroTrimView trim1;
    @ViewInject(R.id.trim_2)
    private MicroTrimView trim2;
    @ViewInject(R.id.trim_3)
    private MicroTrimView trim3;
    @ViewInject(R.id.trim_4)
    private MicroTrimView trim4;

    @ViewInject(R.id.con_video)
    private ImageButton takevideo;
    @ViewInject(R.id.con_roll)
    private ImageView rollView;
    @ViewInject(R.id.con_vr)
    private ImageButton vr;
    @ViewInject(R.id.con_calibration)
    private ImageButton calibration;
    @ViewInject(R.id.con_zhongli)
    private ImageButton manualBtn;
    @ViewInject(R.id.con_takeoff)
    private ImageButton con_takeoff;
    @ViewInject(R.id.con_rev)
    private ImageButton con_rev;
    @ViewInject(R.id.con_fol)
    private ImageButton fol;

    @ViewInject(R.id.con_nohead)
    private ImageButton onhead;
    @ViewInject(R.id.con_speed)
    private Button btn_speed;

    @ViewInject(R.id.con_land)
    private ImageButton con_land;
    @ViewInject(R.id.con_posthold)
    private ImageButton postHold;
    /**
     * Visibility of the extra menu buttons, starting hidden.
     */
    private boolean menuShow;

    /**
     * Blink phase for the recording marker, flipped every 300 ms by recFlagThread.
     */
    private boolean isFlagShow;//判断录制时间标志是显示还是隐藏
    /**
     * Seconds shown by recTimeThread; reset to 0 whenever the recording UI is hidden.
     */
    private int secondCount = 0;//录制时间
    /**
     * First parameter of a 3100 reply, parsed by the generic-data case; stays 0 until one arrives.
     */
    private int lensState;

    @ViewInject(R.id.con_pathview)
    private PathView pathview;
    @ViewInject(R.id.con_rvap)
    private ImageButton con_rvap;
    private boolean isRev;
    /**
     * Created in onResume; the trim callbacks write through it, so they rely on onResume having
     * run.
     */
    private SharedPreferences.Editor editor;
    /**
     * Holds up to five streams; playSound and playSound1 play the two loaded ids.
     */
    private SoundPool soundPool;
    private int musicID,musicID1;
    @ViewInject(R.id.motionView)
    private MotionView motionView;
    @ViewInject(R.id.jpegview)
    private MjpegView mjpegView;

    @ViewInject(R.id.jpegview1)
    private MjpegView mjpegView1;
    @ViewInject(R.id.rl_rec_time)
    private RelativeLayout rl_rec_time;
    @ViewInject(R.id.manualView)
    private ManualView manualView;
    @ViewInject(R.id.operator_background)
    private ImageView operator_background;
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes, the size assumed per recorded file when free space is
     * used to lower noCardRecordMax.
     */
    private static final long DEFAULT_VIDEO_SIZE = 100 * 1024 * 1024;
    private static final int DEFAULT_INTERVAL_TIME = 10 * 60;
    /**
     * Set true by every front-stream reply with sizes, whatever the size; when true, local
     * recordings and photos go through a scaler at 1280x720.
     */
    private boolean isNeedZoomImg = false;
    /**
     * Replaced on each start in takeVideo; stopping calls StopThread on the current instance.
     */
    private AvcEncoder avcCodec;
    /**
     * Cap on kept recordings, starting at 30; startNoCardRecording may lower it and nothing raises
     * it again.
     */
    private int noCardRecordMax = 30;
    /**
     * Created once in initComm with this activity as its record listener, so onCompletion, onError
     * and onStart(String) receive its events.
     */
    private AVIStreamer mAVIStreamer;

    private int deviceVideoTime = 0;
    private boolean isViewMode = false;


    /*
     * 根据挂载状态更新sd卡状态
     */
    public void onMountState(String mountState, String msg) {
        // Only "0" and "1" change the app-wide SD flag. "-1", the "-403" default from the receiver
        // and anything else leave it, so the photo and video buttons keep their last view of the
        // card.
        switch (mountState) {
            case "-1":
                if (!TextUtils.isEmpty(msg)) {
                }
                break;
            case "0":
                mApplication.setSdcardExist(false);
                break;
            case "1":  //SD卡在线
                System.out.println("sd卡在线");
                mApplication.setSdcardExist(true);
                break;
            default:
                break;
        }
    }

    /**
     * Saves which stream is playing so syncDeviceStatus requests the same stream after the next
     * resume; a null player leaves the saved state as it was.
     */
    private void savePlayState() {
        if (null != mAVPlayer) {
            mApplication.setFrontLastState(mAVPlayer.isFrontStreamPlaying());
            mApplication.setRearLastState(mAVPlayer.isRearStreamPlaying());
        }
    }

    /**
     * Scales one frame into a photo on the pool. An empty name, or one equal to the last submitted
     * name, returns early, so one capture is not queued twice. On success the file joins the
     * snapshot list, the gallery is notified and the name is shown through mHandler.
     */
    private void startZoomJpegThread(byte[] jpegData, String savePath, String photoName, int jpegWidth, int jpegHeight) {
        if (mExecutorService == null) {
            mExecutorService = Executors.newFixedThreadPool(5);
        }
        if (!TextUtils.isEmpty(photoName)) {
            if (photoName.equals(lastFileName)) return;
            else lastFileName = photoName;
        } else return;
        // Skipping a shut-down pool avoids the RejectedExecutionException that submit throws after
        // onDestroy has shut it down.
        if (!mExecutorService.isShutdown()) {
            mExecutorService.submit(new ZoomJpgThread(jpegData, savePath, photoName, jpegWidth, jpegHeight, new IActionListener<String>() {
                @Override
                public void onSuccess(String path) {
                    pushData(false,path);
                    FileUtil.notifyUpdate(ManualCtrlActivity.this, new File(path), "image/jpeg");  //刷新相册
                    Dbug.w(TAG, "zoom jpeg ok. save file path : " + path);
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {  //展示消息到ui
                            @Override
                            public void run() {
                                Toast.makeText(ManualCtrlActivity.this, savePhotoName, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    try {
                        if (!TextUtils.isEmpty(path)) {
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Dbug.e(TAG, "zoom jpeg failed. code : " + errorCode + ", message : " + errorMsg);
                }
            }));
        }
    }

    /**
     * Stops any running scaler first, so the null check below passes and both counters restart at
     * 0. The new thread hands scaled frames back through mIActionListener.
     */
    private void startZoomImgThread(int videoWidth, int videoHeight) {
        stopZoomImgThread();
        if (mZoomImageThread == null) {
            mZoomImageThread = new ZoomImageThread(videoWidth, videoHeight, mIActionListener);
            frameCount = 0;
            addFrameCount = 0;
            mZoomImageThread.start();
        }
    }

    /**
     * Drops null frames; addFrameCount grows only for frames the scaler accepted.
     */
    private void addZoomData(StreamInfo streamInfo) {
        if (streamInfo == null || streamInfo.getData() == null) return;
        if (mZoomImageThread != null) {
            if (mZoomImageThread.addData(streamInfo)) {
                addFrameCount++;
            }
            Dbug.w(TAG, "zoom addZoomData : addFrameCount =" + addFrameCount);
        }
    }

    /**
     * Clearing the field makes addZoomData drop later frames. When scaling is on,
     * stopNoCardRecording stops only this thread; the streamer is stopped by mIActionListener once
     * the end flag arrives.
     */
    private void stopZoomImgThread() {
        if (mZoomImageThread != null) {
            mZoomImageThread.stopThread();
            mZoomImageThread = null;
        }
    }



    /**
     * Receives frames from ZoomImageThread and writes them into the AVI file; a frame the streamer
     * rejects is logged and not counted.
     */
    private IActionListener<StreamInfo> mIActionListener = new IActionListener<StreamInfo>() {
        @Override
        public void onSuccess(StreamInfo streamInfo) {
            if (streamInfo != null) {
                if (mAVIStreamer != null) {
                    if (!mAVIStreamer.addData(streamInfo.getType(), streamInfo.getData(), streamInfo.getData().length)) {
                        Dbug.i(TAG, "zoom add data failed : " + frameCount + ", type : " + streamInfo.getType() + ", data size : " + streamInfo.getData().length);
                        return;
                    }
                    frameCount++;
                    System.out.println("保存成功");
                }
                Dbug.i(TAG, "zoom image success.seq : " + frameCount + ", type : " + streamInfo.getType() + ", data size : " + streamInfo.getData().length);
            }
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            Dbug.e(TAG, "zoom image failed. code : " + errorCode + ", message : " + errorMsg);
            // NO_ERROR_END_FLAG comes through onError but marks a normal end; it is the only code
            // that stops the streamer here, and only if it is still recording.
            if (errorCode == ZoomImageThread.NO_ERROR_END_FLAG) {
                if (mAVIStreamer != null && mAVIStreamer.isRecording()) {
                    Dbug.e(TAG, "停止录像");
                    mAVIStreamer.stopRecording();
                }
            }
        }
    };
    /**
     * Asks CommunicationService to open the command socket only when CommandHub reports it
     * inactive, so repeated wifi_scan calls do not start a second init.
     */
    public void initSocket(){//初始化socket
        boolean isSocketActive = CommandHub.getInstance().isActive();
        if (!isSocketActive) {
            System.out.println("service 指令发送");
            sendCommandToService(SERVICE_CMD_INIT_SOCKET);
        }
    }

    /**
     * The command travels as the "service_command" extra; startService on a running service just
     * delivers another onStartCommand.
     */
    public void sendCommandToService(int cmd){//发送命令到服务
        Intent intent = new Intent(getApplicationContext(),CommunicationService.class);
        intent.putExtra("service_command",cmd);
        getApplicationContext().startService(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {//创建活动的方法
        // Window features are requested before setContentView, because requestWindowFeature fails
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏  设置为全屏
        /*设置屏幕保持唤醒*/
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_ctrl);

        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);
        musicID = soundPool.load(this,R.raw.button46,1);//按钮音效
        musicID1 = soundPool.load(this,R.raw.photo_m,1);//拍照音效

        MyApplication.getInstance().addActivity(this);//添加活动到活动管理
        Dbug.openOrCloseDebug(true);
        // A true extra starts the socket at once; otherwise wifi_scan in onStart may still set
        // online and start it.
        online = getIntent().getBooleanExtra("online",false);
        if (online) {
            initSocket();//初始化socket
        }


        mApplication = (MainApplication) getApplication();
        mAVPlayer = new AVPlayer();//创建播放器对象
        Dbug.openOrCloseDebug(false);//调试打印log关闭
        ViewUtils.inject(this);//注解控件，初始化控件
        // If createSocket fails, the player object stays but startListening is never called, and
        // only a toast reports it.
        boolean isSuccess = mAVPlayer.createSocket(2224, -1, "", 2);
        if (isSuccess) {
            mAVPlayer.setQueueMax(1,30,256);
            try {
                mAVPlayer.startListening();
            } catch (AVPlayerException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "初始化play失败", Toast.LENGTH_LONG).show();
        }

        manager = getPackageManager();
        try {
             info = manager.getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mCommandHub = CommandHub.getInstance();

        // version stays 0 when no stored text parses; a firmware string that Double.parseDouble
        // rejects throws NumberFormatException here.
        String deviceVersionMsg = PreferencesHelper.getSharedPreferences(getApplicationContext()).getString("device_version_msg",null);//获取设备版本信息

        DeviceVersionInfo deviceVersionInfo = ParseHelper.parseDeviceVersionText(deviceVersionMsg);
        if(deviceVersionInfo != null) {
            version = Double.parseDouble(deviceVersionInfo.getFirmwareVersion());//获取固件版本
        }
        // initComm must run here, before onResume, because syncDeviceStatus reads mCommandManager,
        // which initComm assigns; it also creates the streamer and registers the receiver.
        initComm();//请求设备状态
        playInit();
        sendFlag=true;
        OpenCVLoader.initDebug();//初始化openCv

    }


    @Override
    protected void onStart() {
        super.onStart();

        // viewInit hooks the trim callbacks and restores the manual sticks on every start, before
        // wifi_scan may start the socket.
        viewInit();
        wifi_scan();   //判断wifi连接
        getWIFIRssi();   //获取wifi信号强度

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // New handler objects are made on every resume; buttons, recording timers and onDestroy
        // post to or remove from whichever instance is current.
        hRecTime = new Handler();
        hRecFlag = new Handler();
        rcHandler = new Handler();
        holdHandler = new Handler();
        followHandler = new Handler();

        // Needs mCommandManager from initComm; it re-requests any status not cached and asks to
        // reopen the last stream.
        syncDeviceStatus();
        // Restarts the sensor and registers its callback again on each resume.
        motionViewInit();//重力通信

        SharedPreferences share = getSharedPreferences("data", Context.MODE_PRIVATE);
        editor = share.edit();

        // issave gates both loading here and saving in the trim callbacks; all these keys live in
        // the "data" preferences file.
        issave = share.getBoolean("saveparam", false);//获取是否保存参数
        rightmode = share.getBoolean("right", false);
        voicemode = share.getBoolean("voice", false);//声音模式
        enmode = share.getBoolean("english", false);//英文
        settingChange.setEnglish(enmode);
        System.out.println("自动保存"+issave);

        if(issave){//判断是否自动保存
            // 128 centres a trim when nothing was saved. Saved values load only when issave is
            // set. Right-hand mode swaps the trim1/trim2 keys, as trim1CB and trim2CB save them.
            trim1.setPosition(share.getInt(rightmode ? "trim2" : "trim1", 128));
            trim2.setPosition(share.getInt(rightmode ? "trim1" : "trim2", 128));
            trim4.setPosition(share.getInt("trim4", 128));
        }

        // In right-hand mode trim3 shows the saved trim4 value as well, since trim3CB and trim4CB
        // write the same key.
        if(rightmode){

            manualView.setRight(true);
            if(issave){
                trim3.setPosition(share.getInt("trim4", 128));
            }
        }else{
            manualView.setRight(false);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Asks the device for the statuses this screen reads; replies come back later as broadcasts,
     * not as return values. The streamer is created only once, so a second call keeps the same
     * instance.
     */
    private void initComm() {

        mCommandManager = CommandManager.getInstance();
        mCommandHub.requestStatus("1","0056");
        mCommandHub.requestStatus("1","0057");
        mCommandHub.requestStatus("1","0052");
        mCommandHub.requestStatus("1","0027");
        mCommandHub.requestStatus("1","0009");
        mCommandHub.requestStatus("3","0136");
        mCommandHub.requestStatus("1","3100");

        if (mAVIStreamer == null) {
            mAVIStreamer = new AVIStreamer();
            mAVIStreamer.setOnRecordListener(this);
        }
        registerBroadcastReceiver();
    }

    /**
     * Registered on the application, not the activity, so it keeps receiving while the activity is
     * stopped and must be unregistered on the application in onDestroy, as it is.
     */
    private void registerBroadcastReceiver() {
        if (mReceiver == null) {
            mReceiver = new DeviceBroadcastReceiver();
        }
        IntentFilter intentFilter = new IntentFilter("com.jieli.dvflying_special_data");//自定义广播实现action
        intentFilter.addAction("com.jieli.dvflying_device_language_changed");
        intentFilter.addAction("com.jieli.dvflying_init_ctp_socket_success");
        intentFilter.addAction("com.jieli.dvflying_sdcard_online");
        intentFilter.addAction("com.jieli.dvflying_sdcard_state");
        intentFilter.addAction("com.jieli.dvflying_generic_data");
        intentFilter.addAction("com.jieli.dvflying_modify_flash_setting");
        intentFilter.addAction("com.jieli.dvflying_device_connection_error");
        intentFilter.addAction("com.jieli.dvflying_flying_data");
        intentFilter.addAction("connect_success");
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);//判断wifi连接
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//判断网络连接
        intentFilter.addAction("gesture_take");
        intentFilter.addAction("gesture_takevideo");
        intentFilter.addAction("time_finish");
        intentFilter.addAction("time_finish_video");

        getApplication().registerReceiver(mReceiver, intentFilter);
    }


    /**
     * Re-requests whatever the cache lacks, then asks to reopen the last stream. An empty cached
     * value becomes "-403" and triggers a request; known values need nothing.
     */
    private void syncDeviceStatus() {//同步设备状态

        Dbug.i(TAG, "syncDeviceStatus is start!");

        // Modes "0" and "1" each check their own sub-status, 0027 and 0009, and request it only
        // when empty; "-1" or an empty mode re-requests the mode itself.
        String state = mCommandManager.getDeviceStatus("0001");
        state = TextUtils.isEmpty(state) ? "-403" : state;
        switch (state) {
            case "-403":
                mCommandHub.requestStatus("1", "0001");
                break;
            case "-1":

                mCommandHub.requestStatus("1", "0001");
                break;
            case "0":
                state = mCommandManager.getDeviceStatus("0027");
                state = TextUtils.isEmpty(state) ? "-403" : state;
                switch (state) {
                    case "-403":
                        mCommandHub.requestStatus("1", "0027");
                        break;
                    case "0":
                        break;
                    case "1":
                        break;
                    default:
                        break;
                }
                break;
            case "1":
                state = mCommandManager.getDeviceStatus("0009");
                state = TextUtils.isEmpty(state) ? "-403" : state;
                switch (state) {
                    case "-403":
                        mCommandHub.requestStatus("1", "0009");
                        break;
                    case "0":
                        break;
                    case "1":
                        break;
                    default:
                        break;
                }
                break;
            case "2":
                break;
            case "10":
                break;
            default:
                break;
        }
        // Unlike the mode, 0012 and 0054 are re-requested on "-1" as well as on empty.
        String state1 = mCommandManager.getDeviceStatus("0012");
        state1 = TextUtils.isEmpty(state1) ? "-403" : state1;
        switch (state1) {
            case "-1":
            case "-403":
                mCommandHub.requestStatus("1", "0012");
                break;
            case "0":
                break;
            case "1":
                break;
            case "2":
                break;
            case "3":
                break;
            case "4":
                break;
            default:
                break;
        }
        String state2 = mCommandManager.getDeviceStatus("0054");
        state2 = TextUtils.isEmpty(state2) ? "-403" : state2;
        switch (state2) {
            case "-1":
            case "-403":
                mCommandHub.requestStatus("1", "0054");
                break;
            case "0":
                break;
            case "1":
                break;
            default:
                break;
        }
        // 0031 is requested every time; its reply decides whether browse mode is allowed.
        mCommandHub.requestStatus("1", "0031");


        // Reopens the stream saved by savePlayState: rear only, front only, both when both were
        // saved, or both when neither was, as after a first start. Example: front true and rear
        // false requests only 0050.
        boolean isFront = mApplication.getFrontLastState();
        boolean isRear = mApplication.getRearLastState();
        Dbug.w(TAG, "-syncDeviceStatus- isFront : " + isFront + " , isRear : " + isRear);
        if (isRear) {
            mCommandHub.requestStatus("1", "0061");
        }
        if (isFront) {
            mCommandHub.requestStatus("1", "0050");
        }
        if (!isFront && !isRear) {
            mCommandHub.requestStatus("1", "0061");
            mCommandHub.requestStatus("1", "0050");
        }
    }


    public void playInit() {
        setVideoShowRect(isFill);
    }


    /**
     * Injection runs again here, after onCreate's; then the trim callbacks are attached, the
     * recording time is hidden and the manual sticks are restored.
     */
    public void viewInit(){
        ViewUtils.inject(this);
        trim1.onClickEvent(trim1CB);
        trim2.onClickEvent(trim2CB);
        trim3.onClickEvent(trim3CB);
        trim4.onClickEvent(trim4CB);
        rl_rec_time.setVisibility(View.INVISIBLE);
        manualViewInit();

    }

    /**
     * Shows the stick view, hides the sensor view and centres the right stick at (128, 128). In
     * both protocol1 and protocol2 the bundle's Channel4 goes to channel 3 and Channel3 to channel
     * 4; protocol3 gets only channels 1 and 2.
     */
    public void manualViewInit(){
        isManual = true;
        manualView.setVisibility(View.VISIBLE);
        motionView.setVisibility(View.GONE);
        manualView.setRightRudderPoint(new Point(128,128));
        manualView.setMsgCallback(new MsgCallback() {
            @Override
            public void onCallback(Message msg) {
                if(msg.what==Common.MANUAL_VALUE){
                    Bundle bundle = msg.getData();
                    protocol1.setChannel1(bundle.getByte("Channel1"));
                    protocol1.setChannel2(bundle.getByte("Channel2"));
                    protocol1.setChannel3(bundle.getByte("Channel4"));
                    protocol1.setChannel4(bundle.getByte("Channel3"));

                    protocol2.setChannel1(bundle.getByte("Channel1"));
                    protocol2.setChannel2(bundle.getByte("Channel2"));
                    protocol2.setChannel3(bundle.getByte("Channel4"));
                    protocol2.setChannel4(bundle.getByte("Channel3"));

                    protocol3.setChannel1(bundle.getByte("Channel1"));
                    protocol3.setChannel2(bundle.getByte("Channel2"));



                }
            }
        });
    }
    /**
     * Starts the tilt sensor and handles its readings in three cases: plain tilt control, follow
     * mode without a step, and follow mode with a step, which sends a burst.
     */
    public void motionViewInit(){
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        motionView.startSensor();

        motionView.setMsgCallback( new MsgCallback() {
            @Override
            public void onCallback(Message msg) {
                if(msg.what==Common.MOTION_VALUE){

                    Bundle bundle = msg.getData();
                    // Channel1 is masked to 0..255. For Channel2, subtraction binds tighter than
                    // &, so y is (255 - raw) & 0xff: a raw 16 gives 239, and a raw -1 gives 256 &
                    // 0xff = 0.
                    int x = bundle.getByte("Channel1")&0xff;
                    int y= 255-bundle.getByte("Channel2")&0xff;
                    int degree = bundle.getInt("degree");
                    boolean step = bundle.getBoolean("step");

                    // The degree reaches protocol1 on every reading, in every mode.
                    protocol1.setData(degree);

                    // Channel 2 gets y, so a raw 16 sends 239 (stored as byte -17), while the
                    // drawn stick gets 255 - y, undoing the flip, so its point sits at 16. In
                    // right-hand mode tilt moves the left stick.
                    if(!followFlag&&!manualView.getRightState()&&grayFlag){
                        protocol1.setChannel1((byte)x);
                        protocol1.setChannel2((byte)y);

                        System.out.println("重力");
                        if(rightmode){
                            manualView.setLeftRudderPoint(new Point(x,255-y));
                        }else{
                            manualView.setRightRudderPoint(new Point(x,255-y));
                        }
                    }
                    // Without a step, channel 1 is pinned to -128 on each reading, and channel 2
                    // is recentred only on every 70th reading.
                    if(followFlag&&!step&&!manualView.getRightState()){
                        protocol1.setChannel1((byte)-128);
                        mStep++;
                        if(mStep==70){
                            mStep=0;
                            protocol1.setChannel2((byte)-128);
                            System.out.println("跟随中值");
                        }
                    }
                    // With a step, y picks channel 2: 191..255 gives -56, 171..190 gives -86,
                    // 0..50 gives 80, and 51..170 gives -128. Example: y of 200 sends -56.
                    if(followFlag&&step){
                        mStep=0;
                        System.out.println("跟随的值==================="+y);
                        if(y<=255&&y>190){
                            protocol1.setChannel2((byte) (-56));
                       }else if(y<=190&&y>170){
                          protocol1.setChannel2((byte) (-86));
                        }else if(y>=0&&y<=50) {
                            protocol1.setChannel2((byte) (80));
                        }
                       else {
                            System.out.println("+++跟随的值==================="+y);
                            protocol1.setChannel2((byte) (-128));
                        }

                        // The packet then goes out 140 times in a row inside this callback, each
                        // through mCommandHub under "3", "0139".
                        for(int i=0;i<140;i++) {
                            System.out.println("跟随循环");
                            mCommandHub.sendCommand("3", "0139", toHex(protocol1.packaging()));
                        }
                    }
                }
            }
        });
    }


    public  void setVideoShowRect(boolean isFill) {
        Rect rect = new Rect();
        rect.left = 0;
        rect.right = getWindowManager().getDefaultDisplay().getWidth();
        rect.top = 0;
        rect.bottom = getWindowManager().getDefaultDisplay().getHeight();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setVideoShowRect(isFill);
    }

    public static String getSettingPath() {
        return REC_PATH;
    }




    public String getCurSysDate() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return sDateFormat.format(new Date());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsumed = false;
        // Back within 2000 ms of the last toast falls through to the default handling, which
        // leaves the screen; otherwise only the toast shows and the time is stored. Presses at 0
        // ms and 1500 ms exit; presses at 0 ms and 2500 ms show the toast twice.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && System.currentTimeMillis() - mExitTime > 2000) {
            ActivtyUtil.openToast(this, (String)this.getText(R.string.id_doubleClickToExit));
            mExitTime = System.currentTimeMillis();
             isConsumed = true;
        } else {
            isConsumed = super.onKeyDown(keyCode, event);
        }
        return isConsumed;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling stops the signal checks while hidden; onStart schedules a fresh Timer, since
        // a cancelled one cannot be reused.
        timer.cancel();
        // takeVideo toggles, so calling it while recording stops the recording. With no view it
        // skips the online and 1000 ms double-click checks.
        if (noCardRecording ||isRecording) {
            takeVideo(null);
        }
    }

    @Override
    protected void onDestroy() {//销毁sensor
        // The sensor runs in both modes (follow uses it in manual mode too), so it stops here.
        motionView.finishSensor();
        // tryToStop sends one stream-close command; then the pool is shut down, the rocker loop
        // and the hold reset are removed, and 0129 "0" is sent as rockercon does when turning off.
        tryToStop();
        if (mExecutorService != null) {
            mExecutorService.shutdown();
        }
        sendFlag=false;
        rcHandler.removeCallbacks(rcRunnable);
        mCommandHub.sendCommand("3","0129","0");
        holdHandler.removeCallbacks(holdRunnable);
        // Unregistered on the application to match registerBroadcastReceiver; a second unregister
        // of the same receiver would throw IllegalArgumentException.
        getApplication().unregisterReceiver(mReceiver);
        super.onDestroy();

    }

    /**
     * Sends exactly one close command: for the rear stream when it plays, otherwise for the front,
     * even when neither plays. The reply comes back in the receiver's 0051/0062 case, which either
     * reopens at the chosen level or detaches the listener.
     */
    private void tryToStop() {//关闭实时流
        if (null != mAVPlayer) {
            Dbug.i(TAG, "tryToStop: CMD_RT_STREAM_CLOSE= front:"
                    + mAVPlayer.isFrontStreamPlaying() + ", rear:"
                    + mAVPlayer.isRearStreamPlaying());
            if (mAVPlayer.isRearStreamPlaying()) {//后置
                mCommandHub.sendCommand(1 + "", "0062", "1");//关流指令
            } else {//前置
                mCommandHub.sendCommand(1 + "", "0051", "1");
            }
        }
    }


    @Override
    public void onCallback(Message msg) {

    }

    /**
     * Toggles stick and tilt control, refused while follow mode is on. setGrayFlagr gets isManual
     * before it flips, so true when entering tilt and false when leaving. Leaving tilt recentres
     * the stick tilt was driving, the left one in right-hand mode, and calls manualViewInit to
     * restore the stick callback.
     */
    @OnClick(R.id.con_zhongli)
    private void manualBtnClick(View view){//手动和重力切换
        if(followFlag){
            Toast.makeText(this,R.string.isfollow,Toast.LENGTH_LONG).show();
        }else{
        if(isManual){
            manualBtn.setImageResource(R.mipmap.con_zhongli);
            grayFlag=true;
            motionView.setGrayFlagr(isManual);
            isManual = false;
        }else{
            grayFlag=false;
            motionView.setGrayFlagr(isManual);
            isManual = true;

            if(rightmode){
                manualView.setLeftRudderPoint(new Point(128,128));
            }else{
                manualView.setRightRudderPoint(new Point(128,128));
            }
            manualBtn.setImageResource(R.mipmap.con_zhongli_nomall);
            manualViewInit();

           }
        }
    }

    /**
     * Follow state goes to both the sensor view and protocol1, so every packet built from
     * protocol1 afterwards carries it.
     */
    @OnClick(R.id.con_fol)
    private void folClick(View v){

        followFlag=!followFlag;
        if(followFlag) {
            fol.setImageDrawable(getResources().getDrawable(R.mipmap.follow_on));
            motionView.setFollowFlag(true);
            protocol1.setFollow(followFlag);
        }else{

            motionView.setFollowFlag(false);
            protocol1.setFollow(followFlag);

            fol.setImageDrawable(getResources().getDrawable(R.mipmap.follow_off));
            }
        }

    /**
     * Refused in follow mode. Hold sets channel 3 to 0 and hides takeoff, land and stop; release
     * sets channel 3 to -128 and shows those buttons again only in rocker mode.
     */
    @OnClick(R.id.con_posthold)
    private void postHold(View v){

        if(followFlag) {
            Toast.makeText(this, R.string.isfollow, Toast.LENGTH_LONG).show();
        }else{
            isHold = !isHold;
            if(isHold){
                manualView.setHold(isHold);
                postHold.setImageResource(R.mipmap.posthold_gold1);
                protocol1.setChannel3((byte)0);
                con_takeoff.setVisibility(View.INVISIBLE);
                con_land.setVisibility(View.INVISIBLE);
                con_stop.setVisibility(View.INVISIBLE);
            }else{
                manualView.setHold(isHold);
                protocol1.setChannel3((byte)-128);
                postHold.setImageResource(R.mipmap.posthold_gray1);
                if(isRoker) {
                    con_takeoff.setVisibility(View.VISIBLE);
                    con_land.setVisibility(View.VISIBLE);
                    con_stop.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    /**
     * One-shot buttons share one pattern: set a flag on protocol1, send one packet under "3",
     * "0139", and post holdRunnable to call clearFlag1 and clearFlag2 1000 ms later. holdHandler
     * exists only after the first onResume.
     */
    @OnClick(R.id.con_arm)
    private void setArm(View v){//解锁
        protocol1.setLock(arm);
        mCommandHub.sendCommand("3","0139",toHex(protocol1.packaging()));//发送解锁指令
        holdHandler.postDelayed(holdRunnable,1000);
    }
    /**
     * Emergency stop uses the same send-then-clear pattern as arming.
     */
    @OnClick(R.id.con_stop)
    private void stop(View v){//急停
        protocol1.stop();
        mCommandHub.sendCommand("3","0139",toHex(protocol1.packaging()));
        holdHandler.postDelayed(holdRunnable,1000);
    }
    @OnClick(R.id.con_roll)
    private void roll(View v){
        protocol1.roll();
        // At speed step 0 roll raises speed to 2 for this packet; holdRunnable restores 0 a second
        // later. At any other step speed is left as is.
        if(speed==0){
            manualView.setSpeed(2);
            protocol1.setSpeed(2);
        }
        mCommandHub.sendCommand("3","0139",toHex(protocol1.packaging()));
        rollView.setImageResource(R.mipmap.con_rollpress);
        holdHandler.postDelayed(holdRunnable,1000);

    }
    /**
     * The landing flag rides in one packet and is cleared with the other flags by holdRunnable.
     */
    @OnClick(R.id.con_land)
    private void land(View v){//降落
        protocol1.setOneKeyDown(true);
        mCommandHub.sendCommand("3","0139",toHex(protocol1.packaging()));
        holdHandler.postDelayed(holdRunnable,1000);

    }
    /**
     * The pressed image stays until holdRunnable resets it 1000 ms later.
     */
    @OnClick(R.id.con_calibration)
    private void calibration(View v){//校准
        protocol1.calibration();
        calibration.setImageResource(R.mipmap.calibra_press);
        mCommandHub.sendCommand("3","0139",toHex(protocol1.packaging()));
        holdHandler.postDelayed(holdRunnable,1000);

    }


    /**
     * Toggles four extra buttons, then cycles the video view's visibility around
     * setJpegWidthAndHeightAndLevel with the current size and light, the same pattern the stream
     * replies use on a size change.
     */
    @OnClick(R.id.con_hidemenu)
    private void hideMenu(View v){//显示或隐藏vr 等菜单按钮

            menuShow = !menuShow;
            if(menuShow){
               vr.setVisibility(View.VISIBLE);
                con_rev.setVisibility(View.VISIBLE);
                onhead.setVisibility(View.VISIBLE);
                calibration.setVisibility(View.VISIBLE);

            }else{
                vr.setVisibility(View.INVISIBLE);
                con_rev.setVisibility(View.INVISIBLE);
                onhead.setVisibility(View.INVISIBLE);
                calibration.setVisibility(View.INVISIBLE);
            }
        mjpegView.setVisibility(View.INVISIBLE);
        mjpegView.setJpegWidthAndHeightAndLevel(videoWidth,videoHeight,light);
        mjpegView.setVisibility(View.VISIBLE);
    }


    @OnClick(R.id.con_rev)
    private void rev(View v){//摄像头切换
        // When isVga is set the lens switch is refused with a toast and no command goes out.
        if(isVga){
            ToastUtils.show(R.string.rear_cmarea);
        }else {
            mCommandHub.requestStatus("1", "3100");
            // requestStatus goes out first, but the toggle uses lensState from the previous 3100
            // reply; the new reply updates lensState for the next press. A lensState of 0 sends "1",
            // and anything else sends "0".
            if (lensState == 0) {
                mCommandHub.sendCommand("1", "3100", "1");
            } else {
                mCommandHub.sendCommand("1", "3100", "0");
            }
        }
    }




    /**
     * Reads the connection once, then polls the signal on a Timer. The Timer is created even
     * without connection info, so onStop has one to cancel.
     */
    private void getWIFIRssi(){//获取wifi 强弱
        wifiManager=(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiInfo=wifiManager.getConnectionInfo();
        timer=new Timer();
        if(wifiInfo!=null) {
            // The task runs on the Timer thread, so icons change through handlerwifi. The first
            // check comes after 1000 ms, then one every 3000 ms, until onStop cancels the timer.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {


                    wifiInfo = wifiManager.getConnectionInfo();

                    strength = wifiInfo.getRssi();
                    // Bands in dBm: 0 to -50 posts 1, -51 to -70 posts 2, -71 to -80 posts 3, -81
                    // to -100 posts 4, and below -100 or above 0 posts 5. Example: -65 posts 2,
                    // the three-bar icon.
                    if (strength <= 0 && strength >= -50) {
                        Message msg = new Message();
                        msg.what = 1;
                        handlerwifi.sendMessage(msg);
                    } else if (strength < -50 && strength >= -70) {
                        Message msg = new Message();
                        msg.what = 2;
                        handlerwifi.sendMessage(msg);
                    } else if (strength < -70 && strength >= -80) {

                        Message msg = new Message();
                        msg.what = 3;
                        handlerwifi.sendMessage(msg);
                    } else if (strength < -80 && strength >= -100) {
                        Message msg = new Message();
                        msg.what = 4;
                        handlerwifi.sendMessage(msg);
                    } else {


                        Message msg = new Message();
                        msg.what = 5;
                        handlerwifi.sendMessage(msg);
                    }

                }

            }, 1000, 3000);
        }


    }

    /**
     * Written by the Timer thread on each poll and read only there.
     */
    int strength;

    /**
     * Substring match, so any SSID that contains one of the four markers anywhere in its name
     * counts.
     */
    private static  boolean is_rx(String ssid) {//判断是否为飞机wifi名字
        System.out.println("ssid="+ssid);
        return ssid.contains("wifi_1080P") || ssid.contains("wifi_720P")
                || ssid.contains("wifi_camera") ||  ssid.contains("RUIXING-");
    }


    private void wifi_scan() {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        System.out.println("wifi scan ");
        if (wifiInfo != null) {
            // Android returns a UTF-8 SSID wrapped in double quotes, so they are stripped before
            // matching.
            wifiName = wifiInfo.getSSID().replace("\"", "");
            Log.e("PreviewActivityTAG", "------exsit---->>>ssid: " + wifiName);
            System.out.println("读取到的ssid" + wifiName);
            wifiExsit = is_rx(wifiName);
            // A match marks the device online and starts the socket; no match leaves online as it
            // was, so only the disconnect broadcast sets it false.
            if (is_rx(wifiName)) {
                System.out.println("设置wifi 的名字");
                online=true;//在线
                initSocket();
            } else {
                System.out.println("没有连接到飞机网络1" );
            }
        } else {
            System.out.println("没有连接到飞机网络");
        }

    }


    /**
     * Puts the operator overlay back before leaving for Wi-Fi settings, so on return the camera
     * buttons stay locked until carrrClick.
     */
    @OnClick(R.id.con_wificar)
    private void setCarWifi(View v){//打开系统wifi设置
        playSound();
        isOperate=true;
        manualView.setOperate(isOperate);
        operator_background.setVisibility(View.VISIBLE);
        mjpegView.setVisibility(View.GONE);
        mjpegView1.setVisibility(View.GONE);
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));

    }
    @OnClick(R.id.con_backcar)
    private void backCar(View v){//返回上级
        playSound();
        finish();
    }
    /**
     * Works only while the video is showing. With an SD card the device takes a photo too; the
     * phone capture is armed whenever none is pending. The online and 1000 ms double-click checks
     * apply.
     */
    @OnClick(R.id.con_takephotocar)
    private void takePhotoCar(View v){//拍照
        if(!isOperate) {
            playSound1();
            System.out.println("点击");
            if (online && !AppUtils.isFastDoubleClick(1000)) {
                if (mApplication.isSdcardExist()) {//判断sd卡是否存在
                    System.out.println("=============sd卡存在");
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_TAKE_PHOTO);
                    }
                }

                // ShootSoundTask runs on every accepted press, in addition to playSound1 above.
                new ShootSoundTask(this).execute();
                if (noCardTaking) {
                    ToastUtils.show("正在拍照");
                } else {
                    startNoCardTaking();    //开始拍照
                }
            }
        }
    }

    /**
     * Only while the video is showing; falseMc clears the shared capture flag before takeVideo
     * toggles recording.
     */
    @OnClick(R.id.con_videocar)
    private void takeVideoCar(View v){//开始录像
        if(!isOperate){
            falseMc();
            System.out.println("点击录像");
            takeVideo(v);
        }
    }
    /**
     * Same toggle as vr, but ignored while the overlay is up, and with a click sound.
     */
    @OnClick(R.id.con_vrcar)
    private void vrCar(View v){//打开VR模式
        if(!isOperate) {

            playSound();
            isVr = !isVr;
            if (isVr) {
                mjpegView1.setVisibility(View.VISIBLE);
            } else {
                mjpegView1.setVisibility(View.GONE);
            }
        }
    }

    @OnClick(R.id.con_albumcar)
    private void albumBtnClick(View v){//前往相册
        playSound();
        ToastUtils.show(R.string.openfile);
        AlbumListActivity.start(this,false);
    }

    /**
     * Swaps between the operator overlay and the video, refused until connected. Showing the video
     * with no matching Wi-Fi puts the placeholder image behind both views.
     */
    @OnClick(R.id.con_rl_carrr)
    private void carrrClick(View v){//操作界面与视频界面切换
        if (!connected)
            Toast.makeText(this,"设备初始化中，请稍后",Toast.LENGTH_SHORT).show();
        else {
            playSound();
            isOperate = !isOperate;
            manualView.setOperate(isOperate);
            if (isOperate) {
                operator_background.setVisibility(View.VISIBLE);
                mjpegView.setVisibility(View.GONE);
                mjpegView1.setVisibility(View.GONE);
            } else {
                operator_background.setVisibility(View.GONE);
                mjpegView.setVisibility(View.VISIBLE);
                if (wifiExsit) {
                    mjpegView.setBackground(null);
                    mjpegView1.setBackground(null);
                } else {
                    mjpegView.setBackgroundResource(R.mipmap.start_background_o);
                    mjpegView1.setBackgroundResource(R.mipmap.start_background_o);
                }
            }
        }
    }

    /**
     * On: 068 "1" and 0129 "1" go out, then the packet loop starts. Off: the loop is removed
     * before the "0" pair is sent, so no protocol3 packet follows the off commands.
     */
    @OnClick(R.id.con_rockercon)
    private void rockercon(View v){//切换摇杆

        isRoker=!isRoker;
        System.out.println("事件被点击");
        if(isRoker){
            mCommandHub.sendCommand("3","068","1");
            mCommandHub.sendCommand("3","0129","1");
            rcHandler.post(rcRunnable);//启动发送线程
            rokerOn();
        }else {

            rcHandler.removeCallbacks(rcRunnable);//移除发送任务
            mCommandHub.sendCommand("3","068","0");
            mCommandHub.sendCommand("3","0129","0");
            rokerOff();
        }
    }

    /**
     * Switches the overlay to its rocker background and shows the stick area; the rocker button
     * takes its off image while control is on.
     */
    public void rokerOn(){//摇杆开关
        operator_background.setBackgroundResource(R.mipmap.start_background_on);
        rl_manual.setVisibility(View.GONE);
        rl_manual.setVisibility(View.VISIBLE);
        con_rockercon.setBackgroundResource(R.mipmap.off);
    }
    public void rokerOff(){
        operator_background.setBackgroundResource(R.mipmap.start_background);
        rl_manual.setVisibility(View.INVISIBLE);
        con_rockercon.setBackgroundResource(R.mipmap.on);
    }
    Runnable rcRunnable=new Runnable() {//持续发送指令
        @Override
        public void run() {
            System.out.println("一直发送的指令"+toHex(protocol3.packaging()));
            // Continuous packets are built from protocol3 and go through UdpClintInplC. One-shot
            // buttons send protocol1 or protocol2 packets through mCommandHub under the same "3",
            // "0139" code.
            UdpClintInplC.getInstance().sendCommand("3","0139",toHex(protocol3.packaging()));
            // Reposting every 40 ms gives about 25 packets a second until
            // rcHandler.removeCallbacks stops it.
            rcHandler.postDelayed(rcRunnable,40);
        }
    };



    /**
     * Each press flips the flag and sends the new state once through protocol2; the button image
     * follows the state.
     */
    @OnClick(R.id.con_nohead)
    private void onHead(View v){
        nohead=!nohead;
        if(nohead){
            onhead.setImageResource(R.mipmap.nohead_press);
            protocol2.noHead(nohead);
            mCommandHub.sendCommand("3","0139",toHex(protocol2.packaging()));
        }else{
            onhead.setImageResource(R.mipmap.nohead_nomall);
            protocol2.noHead(nohead);
            mCommandHub.sendCommand("3","0139",toHex(protocol2.packaging()));
        }
    }
    /**
     * Unlike the protocol1 one-shots, nothing clears this flag later; it stays in protocol2 until
     * the next press.
     */
    @OnClick(R.id.con_return)
    private void retrun(View v){
        isRth=!isRth;
        protocol2.rth(isRth);
        mCommandHub.sendCommand("3","0139",toHex(protocol2.packaging()));
    }
    @OnClick(R.id.con_drawline)
    private void drawline(View v){//绘线是否可用
        drawline=!drawline;
        if(drawline){
            // Only at the 100% step (speed -1): drawing drops speed to 1, and turning drawing off
            // restores 2. Other steps are left alone; the path view is hidden in both cases.
            if(speed==-1){
                manualView.setSpeed(1);
                protocol1.setSpeed(1);
            }
            manualView.setRightRoker(drawline);
            manualView.setDrawLineEnable(drawline);
            con_drawline.setImageResource(R.mipmap.drawline_press);
            pathview.setVisibility(View.GONE);
        }else {
            if(speed==-1){
                manualView.setSpeed(2);
                protocol1.setSpeed(2);
            }
            manualView.setRightRoker(drawline);
            manualView.setDrawLineEnable(drawline);
            con_drawline.setImageResource(R.mipmap.drawline_nomall);
            pathview.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.con_speed)
    private void speed(View v){//速度切换
        // Example from the start value 0: presses give 60%, then 100% (stored as -1), then 30%,
        // then 60% again.
        speed++;
        if(speed==0){
            btn_speed.setText("30%");
            manualView.setSpeed(0);
            protocol1.setSpeed(0);
        }else if(speed==1){
            btn_speed.setText("60%");
            manualView.setSpeed(1);
            protocol1.setSpeed(1);
        }else if(speed==2){
            btn_speed.setText("100%");
            manualView.setSpeed(2);
            protocol1.setSpeed(2);
            speed=-1;
        }
    }


    @OnClick(R.id.con_back)
     private void back(View v){
        finish();
    }

    /**
     * Flips the definition, stores the level position and closes the stream; the close reply then
     * reopens with 0050 "5" and that position. The video view stays hidden until a front reply
     * shows it again.
     */
    @OnClick(R.id.con_vga)
    private void vga(View v){//切换高清标清
        if (online) {
            isSelectRTSLevel = true;
            isVga = !isVga;
            if (isVga) {
                currentSizePosition = 0;
            } else {
                currentSizePosition = 1;
            }
            System.out.println("");
            tryToStop();
            mjpegView.setVisibility(View.GONE);
        }
    }
    @OnClick(R.id.con_vr)
    private void vr(View v){
        isVr=!isVr;
        if(isVr){
            mjpegView1.setVisibility(View.VISIBLE);
        }else{
            mjpegView1.setVisibility(View.GONE);
        }
    }


    /**
     * The takeoff flag rides in one packet and holdRunnable clears it 1000 ms later.
     */
    @OnClick(R.id.con_takeoff)
    private void takeoff(View v){//一键起飞
        protocol1.setOneKeyFly(true);
        mCommandHub.sendCommand("3","0139",toHex(protocol1.packaging()));
        holdHandler.postDelayed(holdRunnable,1000);

    }



    /**
     * Two upper-case digits per byte, no separators; null gives an empty string. Example: {0x0A,
     * (byte) 0xFF} gives "0AFF".
     */
    public static String toHex(byte[] buf) {//转为十六进制字符串
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }
    private static void appendHex(StringBuffer sb, byte b) {
        // b >> 4 sign-extends a negative byte, so & 0x0f keeps the index in 0..15: for (byte)
        // 0xFF, b >> 4 is -1 and -1 & 0x0f is 15, giving 'F'.
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    Runnable followRunnable=new Runnable() {
        @Override
        public void run() {//延时
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            shace=true;
        }
    };


    /**
     * Runs 1000 ms after each one-shot button: clears protocol1's flags, undoes roll's temporary
     * speed at step 0, and resets the calibration and roll images.
     */
    Runnable holdRunnable=new Runnable() {
        @Override
        public void run() {
            protocol1.clearFlag1();
            protocol1.clearFlag2();
            if(speed==0){
                manualView.setSpeed(0);
                protocol1.setSpeed(0);
            }
            calibration.setImageResource(R.mipmap.calibra_nomall);
            rollView.setImageResource(R.mipmap.con_roll_nomall);
        }
    };

    /**
     * Toggles the phone-side encoder recording; a device recording is also requested when the SD
     * card flag is set.
     */
    @OnClick(R.id.con_video)
    private void takeVideo(View v) {//开始或停止录像

        falseMc();
        // && binds tighter than ||, so a null view skips both the online and double-click checks,
        // while a button press needs online and no earlier press within 1000 ms.
        if (v == null || online && !AppUtils.isFastDoubleClick(1000)) {

            if (mApplication.isSdcardExist()) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_TAKE_VIDEO);
                }
            }
            // Stopping clears the flag first, then stops the encoder thread and the view's frame
            // source and hides the timer UI.
            if(isRecording){

                isRecording = false;

                avcCodec.StopThread();
                mjpegView.stopRecord();
                hideVideoUI();
            }else {
                isRecording=true;
                Log.i(TAG, "mjpegView-startRecord: ");
                // Each start creates a new encoder with 1280, 720, the current frameRate and
                // 8000000. Both callbacks are set before startRecord and StartThread, so the first
                // frames already have a queue and a result handler.
                avcCodec=new AvcEncoder(1280, 720, frameRate, 8000000);
                avcCodec.setJpeg(true);
                mjpegView.setCallback( new IActionListener<Mat>() {
                    @Override
                    public void onSuccess(Mat mat) {
                        avcCodec.MATQueue.add(mat);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {

                    }
                } );
                avcCodec.setH264CallBack( new AvcEncoder.H264CallBack() {
                    @Override
                    public void onFrame(byte []keyframe) {

                    }



                    @Override
                    public void onRate() {

                    }



                    @Override
                    public void onSuccess(String outputPath) {
                        FileUtil.notifyUpdate(ManualCtrlActivity.this, new File(outputPath), "video/mp4");
                        pushData(true,outputPath);

                    }

                    @Override
                    public void onFailed() {
                        ToastUtils.show("视频保存失败");
                    }



                } );
                mjpegView.startRecord();
                avcCodec.StartThread();
                showVideoUI();
            }
            playSound();
        }
    }
    /**
     * Both runnables run at once: the timer shows secondCount 0 and the marker starts blinking.
     */
    private void showVideoUI() {//显示录像时间及标志
        rl_rec_time.setVisibility(View.VISIBLE);
        hRecFlag.post(recFlagThread);
        hRecTime.post(recTimeThread);
    }

    /**
     * Also clears noCardRecording and resets the seconds, so the next recording counts from 0.
     */
    private void hideVideoUI() {//隐藏录像模式下的界面组件
        rl_rec_time.setVisibility(View.GONE);
        hRecFlag.removeCallbacks(recFlagThread);
        secondCount = 0;
        noCardRecording = false;
        hRecTime.removeCallbacks(recTimeThread);
    }

    /**
     * Stops the AVI recording and its UI; with scaling on only the scaler is stopped, and the
     * streamer stops when the scaler reports its end. A streamer that is not recording leaves
     * everything as is.
     */
    private void stopNoCardRecording() {
        if (mAVIStreamer != null && mAVIStreamer.isRecording()) {
            if (isNeedZoomImg) {
                stopZoomImgThread();
            } else {
                mAVIStreamer.stopRecording();
            }
            noCardRecording = false;
            rl_rec_time.setVisibility(View.INVISIBLE);

            hRecTime.removeCallbacks(recTimeThread);
            hRecFlag.removeCallbacks(recFlagThread);
            secondCount = 0;
        } else {
            Dbug.i(TAG, "stopNoCardRecording Already stop recording=");
        }
    }
    /**
     * Configures the streamer for a session: returns quietly when the device UUID or the camera
     * path is empty, creates the folder, then sets audio, video, output folder and duration.
     */
    private void initAVIStreamer(int frameRate, int width, int height, int duration) {  //配置录像参数
        Dbug.i(TAG, "initAVIStreamer frameRate=" + frameRate);
        if (TextUtils.isEmpty(mApplication.getDeviceUUID())) {
            Dbug.e(TAG, "initAVIStreamer UUID is null");
            return;
        }
        String dirPath = AppUtils.getCameraPath();
        if (TextUtils.isEmpty(dirPath)) {
            Dbug.e(TAG, "Record dir is null");
            return;
        }
        File file = new File(dirPath);
        if (!file.exists()) {
            if (!file.mkdir()) {
                // mkdir creates only the last folder level; a failure throws IllegalAccessError.
                throw new IllegalAccessError("Create " + dirPath + " failure.");
            }
        }

        Dbug.i(TAG, "initAVIStreamer dirPath = " + dirPath);

        if (mAVIStreamer != null) {
            mAVIStreamer.configureAudio(8000, 16, 1);
            mAVIStreamer.configureVideo(frameRate, width, height);
            mAVIStreamer.setFilePath(dirPath);
            mAVIStreamer.setDuration(duration);
        }
    }
    /**
     * Starts the AVI recording of live frames when storage is mounted and free space exceeds
     * MIN_STORAGE_SPACE; at or below it nothing starts and no message shows.
     */
    private void startNoCardRecording() {//无卡录像，保存到手机
        System.out.println("开始录像"+mAVIStreamer.isRecording());
        if (mAVIStreamer != null && !mAVIStreamer.isRecording()) {
            String sdState = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(sdState)) {  //判断存储挂载状态
                long availableMemory = StorageUtil.getSdCardFreeBytes();
                if (availableMemory <= MIN_STORAGE_SPACE) {
                    System.out.println("开始录像返回");
                } else {
                    if (availableMemory < (noCardRecordMax * DEFAULT_VIDEO_SIZE)) {
                        // Keeps a fifth of free space unused. Example: 1,000,000,000 bytes free
                        // gives 800,000,000 / 104,857,600 = 7 by integer division, so at most 7
                        // files.
                        noCardRecordMax = (int) (availableMemory / 5 * 4 / DEFAULT_VIDEO_SIZE);
                    }
                    System.out.println("开始录像");
                    // The scaler starts before noCardRecording is set, so the first frames onVideo
                    // passes on find it running.
                    if (isNeedZoomImg) {
                        startZoomImgThread(1280, 720);
                    }
                    mAVIStreamer.startRecording();   //启动record线程
                    noCardRecording = true;
                    rl_rec_time.setVisibility(View.VISIBLE);
                    hRecTime.post(recTimeThread);
                    hRecFlag.post(recFlagThread);
                    Dbug.e(TAG, "startNoCardRecording startRecording=");
                }
            }
        } else {
            Dbug.i(TAG, "startNoCardRecording Already start recording=");
        }
    }
    /**
     * Same flow as takePhotoCar, without the overlay check and the shutter click.
     */
    @OnClick(R.id.con_takephoto)
    private void takePhoto(final View v) {//拍照
        System.out.println("点击");
        if (online && !AppUtils.isFastDoubleClick(1000)) {

            if (mApplication.isSdcardExist()) {
                System.out.println("=============sd卡存在");
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_TAKE_PHOTO);
                }
            }

            new ShootSoundTask(this).execute();
            if (noCardTaking) {
                ToastUtils.show("正在拍照");
            } else {
                startNoCardTaking();
            }
        }
    }

    /**
     * Prepares a phone-side photo: checks storage, builds a JPG_ name from the current time, and
     * only then sets noCardTaking, so onVideo never sees the flag without a path and name.
     */
    private void startNoCardTaking() {//准备无卡拍照，保存到手机
        String sdState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdState)) {
            long availableMemory = StorageUtil.getSdCardFreeBytes();
            if (availableMemory <= MIN_STORAGE_SPACE) {
                Toast.makeText(this, R.string.phone_space_inefficient, Toast.LENGTH_LONG).show();
            } else {
                String dirPath = AppUtils.getCameraPath();
                if (TextUtils.isEmpty(dirPath)) {
                    Dbug.e(TAG, "Record dir is null");
                    return;
                }
                File file = new File(dirPath);
                if (!file.exists()) {
                    if (!file.mkdir()) {
                        throw new IllegalAccessError("Create " + dirPath + " failure.");
                    }
                }
                savePhotoPath = dirPath;
                savePhotoName = "JPG_" + TimeFormater.formatYMD_HMS(System.currentTimeMillis()) + ".jpg";
                Dbug.w(TAG, "-startNoCardTaking- isOpenFlash = " + isOpenFlash);
                if (isOpenFlash) {
                }
                noCardTaking = true;
            }
        } else {
            Toast.makeText(this, "no sdcard", Toast.LENGTH_LONG).show();
        }
    }

    Runnable timerunnable=new Runnable() {
        @Override
        public void run() {
            time++;


            timeHandler.postDelayed(timerunnable,1);

        }
    };
    int time;
    private Handler timeHandler=new Handler();
    /**
     * Post-increment means the first run shows 0 and each run a second later shows one more, so
     * after five seconds the label shows 5 seconds in intToTime's format.
     */
    Runnable recTimeThread = new Runnable() {//每秒更新录制时间
        @Override
        public void run() {
            String hms = Common.intToTime(secondCount++);
            tvRecTime.setText(hms);
            hRecTime.postDelayed(recTimeThread, 1000);
        }
    };

    /**
     * Toggling every 300 ms gives a full on-off blink every 600 ms until hideVideoUI or
     * stopNoCardRecording removes it.
     */
    Runnable recFlagThread = new Runnable() {//录制标志闪烁
        @Override
        public void run() {
            if (isFlagShow) {
                record_flag.setBackgroundResource(0);
            } else {
                record_flag.setBackgroundResource(R.mipmap.time_stamp);
            }
            isFlagShow = !isFlagShow;
            hRecFlag.postDelayed(recFlagThread, 300);
        }
    };

    /**
     * captureFlag is static, so trueMc and falseMc affect it for every instance of this screen;
     * only falseMc is called in this class.
     */
    public static void trueMc() {
        captureFlag = true;
    }
    public static void falseMc() {
        captureFlag = false;
    }

    private static boolean captureFlag = false;

    /**
     * Called by the streamer when a file closes. pushData and the gallery notice run first; on
     * failure the recording UI is stopped on the main thread and the file deleted.
     */
    @Override
    public void onCompletion(final String filePath, boolean success, boolean isContinue) {
        System.out.println("实时开始录制完成"+filePath+success);
        FileUtil.notifyUpdate(this, new File(filePath), "video/x-msvideo");
        pushData(true,filePath);
        if (!success) {
             runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopNoCardRecording();
                }
            });
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists() && file.isFile()) {
                    if (file.delete()) {
                        Dbug.w(TAG, "no card record failed!");//录制失败
                    }
                }
            }


        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            // For continuing recordings the path list keeps at most noCardRecordMax - 1 entries:
            // with the default 30, sizes 0 to 28 append, and at 29 the oldest file is deleted and
            // removed before the new path is added. A null list skips this step.
            if (isContinue) {
                if (null != noCardRecordPathList) {
                    int size = noCardRecordPathList.size();
                    if (size == 0) {
                        noCardRecordPathList.add(filePath);
                    } else if (size < noCardRecordMax - 1) {
                        noCardRecordPathList.add(filePath);
                    } else {
                        String deletePath = noCardRecordPathList.get(0);
                        File deleteFile = new File(deletePath);
                        if (deleteFile.exists() && deleteFile.isFile()) {
                            if (deleteFile.delete()) {
                                Dbug.e(TAG, "memory size is full,so delete the earliest video. path :" + deletePath);
                            }
                        }
                        noCardRecordPathList.remove(0);
                        noCardRecordPathList.add(filePath);
                        Dbug.e(TAG, "remove after noCardRecordPathList size : " + noCardRecordPathList.size());
                    }
                }
            }
        }
    }

    /**
     * Only error -4 stops the recording, through the main thread since it touches views; other
     * codes are ignored.
     */
    @Override
    public void onError(int error, String print) {
        if (error == -4) {
            runOnUiThread(new Runnable() { //刷新界面
                @Override
                public void run() {
                    stopNoCardRecording();
                }
            });
        }
    }

    /**
     * This is the streamer's onStart(String), not the lifecycle onStart(); it only records the
     * output path.
     */
    @Override
    public void onStart(String filePath) {
        recPath = filePath;
    }


    /**
     * Adds an existing regular file to the app's video or snapshot list with its size and
     * formatted modification time, then refreshes the notification and the gallery. A null URL or
     * a missing file changes nothing.
     */
    private void pushData(boolean isVideo, String url) {
        if(null!=url){
            File file = new File(url);
            long length = 0;
            if (file != null && file.isFile()) {
                long time = file.lastModified();
                length = file.length();
                String content = TimeFormater.formatYMD_HMS(time);
                FileInfo fileInfo = new FileInfo(file.getName(), url, isVideo, length, content,1,false,1);
                if (isVideo) {
                    MainApplication.getInstance().record_list.add(fileInfo);
                } else {
                    MainApplication.getInstance().snapshot_list.add(fileInfo);
                }

                MusicControlUtils.getInstance().changeNotify(getApplicationContext());
                FileUtil.notifyUpdate(this, new File(url), "video/*");
            }

        }

    }


    /**
     * In right-hand mode trim1 writes the trim2 key and calls setTrim2, mirroring trim2CB. commit
     * writes synchronously on every press while issave is set.
     */
    private MicroTrimView.ICallBack trim1CB = new MicroTrimView.ICallBack() {
        @Override
        public void onClickButton(int pos) {
            if(issave) {
                if (rightmode) {
                    editor.putInt("trim2", pos);
                } else {
                    editor.putInt("trim1", pos);
                }
                editor.commit();
            }
            if(rightmode) {
                protocol1.setTrim2(pos);
            }else {
                protocol1.setTrim1(pos ); }
        }
    };

    /**
     * Mirror of trim1CB: in right-hand mode it writes the trim1 key and calls setTrim1.
     */
    private MicroTrimView.ICallBack trim2CB = new MicroTrimView.ICallBack() {
        @Override
        public void onClickButton(int pos) {
            if(issave) {
                if (rightmode) {
                    editor.putInt("trim1", pos);
                } else {
                    editor.putInt("trim2", pos);
                }
                editor.commit();
            }
            if(rightmode) {
                protocol1.setTrim1(pos);
            }else{
                protocol1.setTrim2(pos);
            }

        }
    };

    /**
     * trim3CB and trim4CB write the same key and call the same setter, so whichever control moved
     * last wins.
     */
    private MicroTrimView.ICallBack trim3CB = new MicroTrimView.ICallBack() {
        @Override
        public void onClickButton(int pos) {
            if(issave) {
                editor.putInt("trim4", pos);
                editor.commit();
            }
            protocol1.setTrim4(pos);
        }
    };

    private MicroTrimView.ICallBack trim4CB = new MicroTrimView.ICallBack() {
        @Override
        public void onClickButton(int pos) {
            if(issave) {
                editor.putInt("trim4", pos);
                editor.commit();
            }
            protocol1.setTrim4(pos);
        }
    };



    boolean shace=true;


    /**
     * With voice mode off the sound still plays, at zero volume.
     */
    private void playSound() {
        if(voicemode) {
            soundPool.play(musicID, 0.9f, 0.9f, 1, 0, 1.0f);
        }else{
            soundPool.play(musicID, 0.0f, 0.0f, 1, 0, 1.0f);
        }

    }
    private void playSound1() {
        if(voicemode) {
            soundPool.play(musicID1, 0.5f, 0.5f, 1, 0, 1.0f);
        }else{
            soundPool.play(musicID1, 0.0f, 0.0f, 1, 0, 1.0f);
        }

    }

    /**
     * Starts a fresh instance of this screen carrying the current online flag.
     */
    private void startMA(){
        Intent it=new Intent(this,ManualCtrlActivity.class);
        it.putExtra("online",online);
        startActivity(it);
    }



/**
 * Registered without a handler, so onReceive runs on the main thread and can touch views and call
 * the click handlers directly.
 */
private class DeviceBroadcastReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        switch (action) {
            // Timer ends pass the real button view, so the online and double-click checks apply,
            // unlike the null view from onStop; gesture mode is switched off afterwards.
            case "time_finish":
                System.out.println("计时结束");
                takePhoto(takephoto);
                MjpegView.setIsGesture(false);
                break;
            case "time_finish_video":
                takeVideo(takevideo);
                MjpegView.setIsGesture(false);
                break;
            // The only place that sets connected after its initial value.
            case "connect_success":
                connected=true;
                break;
            case "gesture_take":
                System.out.println("识别到手势");
                break;
            case "gesture_takevideo":
                break;
            case "com.jieli.dvflying_device_language_changed":
                CommandHub.getInstance().requestStatus("1", "0001");
                break;
            // After the command socket opens, the pending task flags and noCardRecording are
            // cleared, the statuses are requested again and syncDeviceStatus asks to reopen the
            // stream.
            case "com.jieli.dvflying_init_ctp_socket_success": {//初始化socket成功，更新设备状态
                Dbug.i(TAG, "ACTION_INIT_CTP_SOCKET_SUCCESS:");
                System.out.println("初始化成功");
                noCardRecording = false;
                System.out.println("发送1");
                isPhotoTask = false;
                isVideoTask = false;

                CommandHub.getInstance().requestStatus("1", "0056");
                CommandHub.getInstance().requestStatus("1", "0057");
                CommandHub.getInstance().requestStatus("1", "0052");
                CommandHub.getInstance().requestStatus("1", "0027");
                CommandHub.getInstance().requestStatus("1", "0009");
                syncDeviceStatus();

            } break;
            // An SD card coming online clears both phone-side flags, so a pending phone photo is
            // dropped.
            case "com.jieli.dvflying_sdcard_online": {
                if (noCardRecording) {
                    noCardRecording = false;
                }
                if (noCardTaking) {
                    noCardTaking = false;
                }
            }

                break;
            case "com.jieli.dvflying_sdcard_state": {  //sd卡状态变化
                    System.out.println("sd卡的状态");
                    StateInfo stateInfo = (StateInfo) intent.getSerializableExtra("sdcard_state");
                    String msg = null;
                    String mountState = "-403";
                    // The first parameter is the mount state and the second an optional message;
                    // with no parameters the state stays "-403", which onMountState ignores.
                    if (null != stateInfo  ) {
                        if (stateInfo.getParam().length >= 2) {
                            mountState = stateInfo.getParam()[0];
                            msg = stateInfo.getParam()[1];
                        } else if (stateInfo.getParam().length == 1) {
                            mountState = stateInfo.getParam()[0];
                        }
                    }
                    // These two messages retry through the same button paths as a press, so the
                    // online and double-click checks apply.
                    if (null != msg && msg.equals("PHOTO_SD_found_wrong")) {
                        System.out.println("拍照");
                       takePhoto(takephoto);
                    }
                    if (null != msg && msg.equals("VIDEO_SD_found_wrong")) {
                        System.out.println("录像");
                        takeVideo(takevideo);
                    }
                    onMountState(mountState, msg);
                }
                break;

            // Besides the log, only a 3100 reply does anything here: its first parameter becomes
            // lensState, and a non-numeric value throws NumberFormatException from
            // Integer.valueOf.
            case "com.jieli.dvflying_generic_data": {//获取数据
                StateInfo stateInfo = (StateInfo) intent.getSerializableExtra("generic_state");
                if (null == stateInfo ) {
                    Dbug.e(TAG, "error:stateInfo is null");
                    return;
                }
                if (null == stateInfo.getParam() || stateInfo.getParam().length <= 0) {
                    return;
                }
                String param1 = stateInfo.getParam()[0];
                String cmdResult = stateInfo.getCmdNumber();
                if("3100".equals(cmdResult)){
                    lensState = Integer.valueOf(param1);
                    System.out.println("镜头的状态为"+lensState);
                }

                Dbug.i(TAG,"ACTION_GENERIC_DATA:stateInfo cmdResult="+stateInfo.getCmdNumber()+", param1="+param1);
                cmdResult = TextUtils.isEmpty(cmdResult) ? "-403" : cmdResult;
                switch (cmdResult) {
                    case "1000":
                    case "1003":
                    case "1004":
                    case "2000":
                    case "1005":
                    default:
                        break;
                }
            }
            break;
            // Replies to requested statuses and commands, keyed by the command number; an empty
            // command becomes "-403" and is only logged.
            case "com.jieli.dvflying_special_data": {

                StateInfo stateInfo = (StateInfo) intent.getSerializableExtra("special_state");

                String[] params = stateInfo.getParam();
                if (null==params||params.length <= 0) {
                    return;
                }
                String param1 = params[0];
                String cmdResult = stateInfo.getCmdNumber();
                String command = TextUtils.isEmpty(cmdResult) ? "-403" : cmdResult;
                switch (command) {
                    // "-1" is ignored. Mode "0" finishes a pending video press and "1" a pending
                    // photo press by reposting the message, which now finds the device in the
                    // right mode. Any other mode reply also clears the phone-side flags.
                    case "0001": {//获取设备模式，录像还是拍照
                        if ("-1".equals(param1)) {
                            return;
                        }
                        switch (param1) {
                            case "0":
                                if (isVideoTask) {
                                    isVideoTask = false;
                                    if (mHandler != null) {
                                        mHandler.sendEmptyMessage(MSG_TAKE_VIDEO); //录制视频
                                    }
                                }
                                break;
                            case "1":
                                if (isPhotoTask) {
                                    isPhotoTask = false;
                                    if (mHandler != null) {
                                        mHandler.sendEmptyMessage(MSG_TAKE_PHOTO);
                                    }
                                }
                                break;
                            default:
                                break;
                        }

                        if (noCardRecording) {
                            noCardRecording = false;
                            System.out.println("停止录像5");
                        }
                        if (noCardTaking) {
                            noCardTaking = false;
                        }
                    }
                    break;
                    case "0012":
                    case "0024":
                    case "0027":
                        break;
                    // "0" is success and may carry a message to show. Otherwise every parameter
                    // after the first is joined with a trailing space: {"1", "a", "b"} gives "a b
                    // " in the failure text.
                    case "0013": {   //take photo
                        if ("0".equals(param1)) {
                            if (isOpenFlash) {
                            }

                            if (params.length > 1) {
                                String message = params[1];
                                if (!TextUtils.isEmpty(message)) {//判断消息是否为空
                                    Toast.makeText(ManualCtrlActivity.this, message, Toast.LENGTH_LONG).show();
                                }
                            }
                            break;
                        }
                        if (params.length > 1) {
                            String cause = "";
                            for (int i = 1; i < params.length; i++) {
                                cause = cause + params[i] + " ";
                            }
                            if (!TextUtils.isEmpty(cause)) {
                                String text = String.format(getString(R.string.take_photo_failed), cause);
                                Toast.makeText(ManualCtrlActivity.this, text, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                    // Here success is "1", unlike the 0013 and 0015 replies, which use "0".
                    case "0014": {
                        if ("1".equals(param1)) {
                            if (noCardRecording) {
                            }

                            if (params.length > 1) {
                                String message = params[1];
                                if (!TextUtils.isEmpty(message)) {
                                    Toast.makeText(ManualCtrlActivity.this,message,Toast.LENGTH_LONG).show();
                                }
                            }
                            break;
                        }
                        if (params.length > 1) {
                            String cause = "";
                            for (int i = 1; i < params.length; i++) {
                                cause = cause + params[i] + " ";
                            }
                            if (!TextUtils.isEmpty(cause)) {
                                String text = String.format(getString(R.string.take_video_open_failed), cause);
                                Toast.makeText(ManualCtrlActivity.this, text, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                    // Success re-requests the status of whichever stream is playing, so its size
                    // and state are refreshed.
                    case "0015": {
                        if ("0".equals(param1)) {
                            if (mAVPlayer.isFrontStreamPlaying()) {
                                mCommandHub.requestStatus("1", "0050");
                            }
                            if (mAVPlayer.isRearStreamPlaying()) {
                                mCommandHub.requestStatus("1", "0061");
                            }
                            break;
                        }
                        if (params.length > 1) {
                            String cause = "";
                            for (int i = 1; i < params.length; i++) {
                                cause = cause + params[i] + " ";
                            }
                            if (!TextUtils.isEmpty(cause)) {
                                String text = String.format(getString(R.string.take_video_close_failed), cause);
                                Toast.makeText(ManualCtrlActivity.this, text, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                    // A count of 0 or less, or an unparsable value that leaves -1, allows browse
                    // mode; a positive count forbids it. An empty parameter changes nothing.
                    case "0031": {
                        if (!TextUtils.isEmpty(param1)) {
                            int count = -1;
                            try {
                                count = Integer.parseInt(param1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (count <= 0) {
                                mApplication.setAllowEnterBrowseMode(true);
                                break;
                            }
                            mApplication.setAllowEnterBrowseMode(false);
                        }
                    }
                    break;
                    // Only when browse mode was forbidden does this allow it and resync the device
                    // state.
                    case "0032": {
                        Dbug.i(TAG, "CMD_EXIT_BROWSING_MODE------------------:");
                        if (!mApplication.isAllowEnterBrowseMode()) {
                            mApplication.setAllowEnterBrowseMode(true);
                            syncDeviceStatus();
                        }
                    }
                    break;
                    case "0057": {
                        if (stateInfo.getParam().length >= 1) {
                            int lightLevel = Integer.parseInt(stateInfo.getParam()[0]);
                            // Out-of-range or unchanged levels keep the old light: "20" leaves it
                            // as is, but the view is still updated with the current value. A
                            // non-numeric level throws NumberFormatException.
                            if ((lightLevel >= 0 && lightLevel <= 16) && light != lightLevel) {
                                light = lightLevel;

                            }
                            mjpegView.updateLightLevel(light);
                        }

                    }
                    break;

                    // Anything but "0" is logged as a failure and returns; success needs a second
                    // parameter.
                    case "0054": {//实时流声音
                        if (!"0".equals(param1)) {
                            Dbug.e(TAG, "CMD_CONTROL_RTS_VOICE failed!");
                            return;
                        } else {
                            if (stateInfo.getParam().length <= 1) {
                                Dbug.e(TAG, "param2 not exit");
                                return;
                            }
                            String param2 = stateInfo.getParam()[1];

                            switch (param2) {
                                case 0 + "":

                                    break;
                                case 1 + "":

                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                    // Front stream reply, ignored while the rear plays. Parameters: [0] result,
                    // "0" for success, [1] must be non-empty, [2] "0" or "1", [3] width, [4]
                    // height, [5] light, [6] frame interval; a missing [1] or [2] ends the
                    // handling early, while missing sizes only skip the resize.
                    case "0050"://获取前摄像头视频
                        if (mAVPlayer.isRearStreamPlaying()) {
                            Dbug.w(TAG,"Rear view is playing.");
                            return;
                        }
                        Dbug.openOrCloseDebug(true);
                        if ("0".equals(param1)) {
                            if (stateInfo.getParam().length <= 1) {
                                Dbug.e(TAG, "param2 not exit");
                                return;
                            }
                            String param2 = stateInfo.getParam()[1];
                            Dbug.i(TAG, "CMD_RT_STREAM_OPEN success...................param2=" + param2);
                            if (TextUtils.isEmpty(param2)) {
                                Dbug.e(TAG, "param2 not exit");
                                return;
                            }
                            if (!param2.equals("CMD_NOT_REALIZE") || !param2.equals("-1")) {
                                Dbug.i(TAG, "param2" + param2);
                            }
                            if (null != mAVPlayer) {
                                try {
                                    mAVPlayer.clearCache();
                                } catch (AVPlayerException e) {
                                    e.printStackTrace();
                                }
                                mAVPlayer.setOnRTStreamListener(onRTStreamListener);
                            }
                            // The listener is already attached above, so frames are drawn even
                            // when the reply stops here.
                            if (stateInfo.getParam().length <= 2) {
                                Dbug.e(TAG, "param3 not exit");
                                return;
                            }
                            String param3 = stateInfo.getParam()[2];
                            if (TextUtils.isEmpty(param3)) {
                                Dbug.e(TAG, "param3 is empty!");
                                return;
                            }
                            // "1" also clears isSelectRTSLevel and requests 0054; both values
                            // allow another open request.
                            switch (param3) {
                                case "0":
                                    isCmdSend = false;
                                    break;
                                case "1":
                                    isCmdSend = false;
                                    isSelectRTSLevel = false;
                                    mCommandHub.requestStatus("1", "0054");
                                    break;
                                default:
                                    break;
                            }
                            // Sizes need at least six parameters. When the front stream plays, the
                            // views are resized; the view is cycled through GONE only when it is
                            // already visible and its compressed size differs.
                            if (stateInfo.getParam().length >= 6) {//获取实时流视频大小
                                videoWidth = Integer.parseInt(stateInfo.getParam()[3]);
                                videoHeight = Integer.parseInt(stateInfo.getParam()[4]);
                                light = Integer.parseInt(stateInfo.getParam()[5]);
                                Dbug.e(TAG, " isRTSOpening = " + mAVPlayer.isFrontStreamPlaying() + " ,w=" + videoWidth + ", h=" + videoHeight + ", l=" + light);
                                if (mAVPlayer.isFrontStreamPlaying()) {
                                    int cWidth = mjpegView.getContrastCompressWidth();
                                    int cHeight = mjpegView.getContrastCompressHeight();

                                        mjpegView.setJpegWidthAndHeightAndLevel(videoWidth, videoHeight, light);
                                        mjpegView1.setJpegWidthAndHeightAndLevel(videoWidth, videoHeight, light);
                                        if (mjpegView.getVisibility() == View.GONE) {
                                            Dbug.w(TAG, " mSurfaceView visible");
                                            mjpegView.setVisibility(View.VISIBLE);
                                        } else if (cWidth != videoWidth || cHeight != videoHeight) {
                                            Dbug.w(TAG, " ====mSurfaceView==========");
                                            mjpegView.setVisibility(View.GONE);
                                            mjpegView.setJpegWidthAndHeightAndLevel(videoWidth, videoHeight, light);
                                            mjpegView1.setJpegWidthAndHeightAndLevel(videoWidth, videoHeight, light);
                                            mjpegView.setVisibility(View.VISIBLE);
                                        }

                                }
                                // "1" only for exactly 1280x720; scaling is switched on either
                                // way.
                                if (videoWidth == 1280 && videoHeight == 720) {
                                    deviceRTSize = "1";
                                    isNeedZoomImg = true;
                                } else {
                                    deviceRTSize = "0";
                                    isNeedZoomImg = true;
                                }
                                if (stateInfo.getParam().length >= 7) {
                                    int preFrame = Integer.parseInt(stateInfo.getParam()[6]);
                                    if (preFrame > 0) {
                                        // preFrame is a frame interval: 33333 gives 1000000 /
                                        // 33333 = 30 fps and 40000 gives 25. Zero or a negative
                                        // value keeps the old rate.
                                        frameRate = 1000000 / preFrame;
                                        System.out.println("================+++-----");
                                        System.out.println("frameRate:"+frameRate+"preFrame:"+preFrame);
                                    }
                                }
                            }
                            Dbug.i(TAG, "deviceDefinition : " + deviceDefinition + ", sRTSOpening=" + mAVPlayer.isFrontStreamPlaying() + " deviceRTSize : " + deviceRTSize);
                            // If the front stream is not playing yet, one open request goes out
                            // with the current definition and size; if it is, the state is saved
                            // for the next resume.
                            if (!mAVPlayer.isFrontStreamPlaying()) {
                                if (!isCmdSend) {
                                    isCmdSend = true;
                                    mCommandHub.sendCommand("1", "0050", deviceDefinition, deviceRTSize);
                                }
                            } else {
                                savePlayState();

                            }
                        } else {
                            isCmdSend = false;
                        }
                        // After any front reply in rocker mode the rocker commands are sent off
                        // then on, and the 40 ms loop is restarted with a single pending instance.
                        if (isRoker) {//摇杆
                            rcHandler.removeCallbacks(rcRunnable);
                            mCommandHub.sendCommand("3","068","0");
                            mCommandHub.sendCommand("3","0129","0");
                            mCommandHub.sendCommand("3","068","1");
                            mCommandHub.sendCommand("3","0129","1");
                            rcHandler.post(rcRunnable);//启动发送线程
                        }
                        break;
                    case "0061"://获取后摄像头实时流
                        // This is a string comparison, not a numeric one. "-1" fails because '-'
                        // sorts before '0', while "0", "1" and "10" pass; an empty param1 is
                        // rejected first. As for the front stream, sizes need six params.
                        if (!TextUtils.isEmpty(param1) && param1.compareTo("0") >= 0 && stateInfo.getParam().length >= 6) {
                            // A playing rear stream gets the listener and a resize, as the front
                            // does. Otherwise, unless the front plays, an open request goes out
                            // with the second parameter and a definition from the fourth: 640
                            // gives "0", 720 gives "1", and any other value keeps "0".
                            if (mAVPlayer.isRearStreamPlaying()) {
                                if (mAVPlayer != null) {
                                    mAVPlayer.setOnRTStreamListener(onRTStreamListener);
                                }

                                int rearWidth = Integer.parseInt(stateInfo.getParam()[3]);
                                int rearHeight = Integer.parseInt(stateInfo.getParam()[4]);
                                int rearLight = Integer.parseInt(stateInfo.getParam()[5]);
                                int cWidth = mjpegView.getContrastCompressWidth();
                                int cHeight = mjpegView.getContrastCompressHeight();
                                mjpegView.setJpegWidthAndHeightAndLevel(rearWidth, rearHeight, rearLight);
                                if (mjpegView.getVisibility() == View.GONE) {
                                    Dbug.w(TAG, " rear view visible");
                                    mjpegView.setVisibility(View.VISIBLE);
                                } else if (cWidth != rearWidth || cHeight != rearHeight) {
                                    Dbug.w(TAG, " ====update rear view==========");
                                    mjpegView.setVisibility(View.GONE);
                                    mjpegView.setJpegWidthAndHeightAndLevel(rearWidth, rearHeight, rearLight);
                                    mjpegView.setVisibility(View.VISIBLE);
                                }

                                savePlayState();
                            } else {
                                if (mAVPlayer.isFrontStreamPlaying()) {
                                    Dbug.w(TAG, "Front view is playing.");
                                    return;
                                }
                                int resolution = Integer.parseInt(stateInfo.getParam()[3]);
                                Dbug.w(TAG, "resolution = " + resolution);
                                String definition = "0";
                                switch (resolution) {
                                    case 640:
                                        definition = "0";
                                        break;
                                    case 720:
                                        definition = "1";
                                        break;
                                    default:
                                        break;
                                }
                                videoHeight = Integer.parseInt(stateInfo.getParam()[4]);
                                // Only the height is stored from a rear reply that is not yet
                                // playing.
                                mCommandHub.sendCommand("1", "0061", stateInfo.getParam()[1], definition);
                            }
                            if (isRoker) {
                                rcHandler.removeCallbacks(rcRunnable);
                                mCommandHub.sendCommand("3","068","0");
                                mCommandHub.sendCommand("3","0129","0");
                                mCommandHub.sendCommand("3","068","1");
                                mCommandHub.sendCommand("3","0129","1");
                                rcHandler.post(rcRunnable);//启动发送线程
                            }
                        }
                        break;

                    case "0062":
                    // "0" is a successful close. A pending level switch reopens the front stream
                    // with 0050 "5" and currentSizePosition, once per isCmdSend; otherwise the
                    // listener is detached so no more frames are drawn or recorded.
                    case "0051": {//关闭实时流
                        System.out.println("实时流关闭");
                        if ("0".equals(param1)) {

                            if (isSelectRTSLevel) {
                                System.out.println("切换" + isCmdSend + " curr" + currentSizePosition);
                                if (!isCmdSend) {
                                    isCmdSend = true;
                                    mCommandHub.sendCommand("1", "0050", "5", "" + currentSizePosition);
                                }
                            } else {
                                if (null != mAVPlayer) {
                                    mAVPlayer.setOnRTStreamListener(null);
                                }

                            }
                        } else {
                            Dbug.w(TAG, "CMD_RT_STREAM_CLOSE fail");

                        }
                    }
                    break;
                    case "-403":
                        Dbug.e(TAG, "error:cmdResult= " + cmdResult);
                        break;
                    default:
                        break;
                }

                // Returning here keeps this case from falling through into the flash-setting case,
                // since the block has no break.
                return;
            }
            // The flash choice is reread from shared preferences each time this broadcast arrives.
            case "com.jieli.dvflying_modify_flash_setting"://读取拍照闪光灯设置
                SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(mApplication);
                isOpenFlash = sharedPreferences.getBoolean("take_photo_flash_setting", false);
                break;
            case "com.jieli.dvflying_device_connection_error":
                intent.getIntExtra("device_connection_error", -1);
                break;

            // Flying data is only logged.
            case "com.jieli.dvflying_flying_data":
                StateInfo flyingInfo = (StateInfo) intent.getSerializableExtra("special_state");
                String[] flyingParams = flyingInfo.getParam();
                if (flyingParams != null && flyingParams.length > 0) {
                    Dbug.i(TAG, "收到航拍命令数据：\n" + flyingInfo.toString());
                }
                break;
            // Only a connected, available Wi-Fi or mobile network triggers wifi_scan; losses are
            // just logged here.
            case ConnectivityManager.CONNECTIVITY_ACTION:
                NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE) {
                            Log.i("123456", "CONNECTIVITY_ACTION: 连上");
                            wifi_scan();
                        }
                    } else {
                        Log.i("123456", info.getType() + "断开");
                    }
                }
                break;
            // Turning Wi-Fi on rescans; other states are ignored, since the network-state case
            // handles a lost connection.
            case WifiManager.WIFI_STATE_CHANGED_ACTION:/*WIFI开关状态变化*/
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLING: //wifi正在关闭
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:  //wifi关闭
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:  //wifi正在开启
                        break;
                    case WifiManager.WIFI_STATE_ENABLED: //WIFI开启
                        wifi_scan();
                        break;
                }
                break;
            // Any state other than CONNECTED, including CONNECTING, counts as lost: a toast shows,
            // a "net_lost" broadcast goes out, and online turns false until wifi_scan sees a
            // matching SSID again.
            case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();

                    boolean isConnected = state == NetworkInfo.State.CONNECTED; //连接通了
                    Log.e("TAG", "isConnected" + ":" + isConnected);

                    if (isConnected) {
                        Log.i("123456", "NETWORK isConnected: ");
                        wifi_scan();
                    } else {
                        Log.i("123456", "NETWORK Disconnection11: ");
                        ToastUtils.show(R.string.disconnect);
                        Intent intentNet = new Intent();
                        intentNet.setAction("net_lost");
                        getApplicationContext().sendBroadcast(intentNet);
                        wifiName="unknow";
                        online = false;
                    }
                }
                break;
            default:
                break;
        }
    }
}


    /**
     * Receives stream data from AVPlayer. View changes go through mHandler.post, while drawing,
     * recording and photo saving happen in the callback itself.
     */
    private final OnRTStreamListener onRTStreamListener = new OnRTStreamListener() {
        @Override
        public void onVideo(final byte[] jpegData, int resolutionType, int rtsChannel) {
            System.out.println("视频流");
            // After a photo thumbnail, the first video frame only resizes the view and is dropped:
            // it is not recorded, saved or drawn.
            if (isPhotoStyle) {
                isPhotoStyle = false;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mjpegView.setVisibility(View.GONE);
                        mjpegView.setJpegWidthAndHeightAndLevel(videoWidth, videoHeight, light);
                        mjpegView1.setJpegWidthAndHeightAndLevel(videoWidth, videoHeight, light);
                        mjpegView.setVisibility(View.VISIBLE);
                    }
                });
                return;
            }
            //保存数据
            if (noCardRecording) {
                // Live frames go to the AVI file as type 2, through the scaler when isNeedZoomImg
                // is set; onAudio writes audio as type 1.
                if (isNeedZoomImg) {//新建streaminfo交给缩放线程
                    StreamInfo streamInfo = new StreamInfo();
                    streamInfo.setType(2);
                    streamInfo.setWidth(videoWidth);
                    streamInfo.setHeight(videoHeight);
                    streamInfo.setData(jpegData);
                    addZoomData(streamInfo);
                } else {
                    if (mAVIStreamer != null) {//保存到本地
                        mAVIStreamer.addData(2, jpegData, jpegData.length);
                    }
                }
            }
            /*处理单张拍照数据*/

            if (noCardTaking) {
                // The flag is cleared first, so exactly one frame is taken. With scaling the frame
                // goes to startZoomJpegThread at 1280x720; otherwise the raw JPEG bytes are
                // written and registered right here.
                noCardTaking = false;
                if (!TextUtils.isEmpty(savePhotoPath)
                        && !TextUtils.isEmpty(savePhotoName)) {
                    if (isNeedZoomImg) {
                        startZoomJpegThread(jpegData, savePhotoPath, savePhotoName,
                                1280, 720);
                    } else {
                        boolean isSuccess = BufChangeHex.byte2File(jpegData, savePhotoPath, savePhotoName);
                        if (isSuccess) {
                            Dbug.w(TAG, "save picture ok. photoName : " + savePhotoName);
                            if(mHandler != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        Toast.makeText(ManualCtrlActivity.this, savePhotoName, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                            try {
                                String path = savePhotoPath +File.separator+ savePhotoName;
                                if (!TextUtils.isEmpty(path)) {
                                    FileUtil.notifyUpdate(ManualCtrlActivity.this, new File(path), "image/jpeg");//告诉系统媒体更新
                                    pushData(false,path);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }




            /* 按实时流类型显示画面*/
            if (mAVPlayer.isFrontStreamPlaying() && rtsChannel == 1) {
                // Only front channel 1 with types 2, 4 and 5, and rear channel 2 with types 6 and
                // 7, are drawn; other combinations are ignored. Both views receive each drawn
                // frame.
                switch (resolutionType) {
                    case 2:
                        if (null != mjpegView) {
                            mjpegView.drawBitmap(jpegData, true);//画出画面
                            mjpegView1.drawBitmap(jpegData, true);
                        }
                        break;
                    // Type 4 resizes the view to 640x480 once when coming from 1280x720, and type
                    // 5 does the reverse; the resize is posted while the frame is drawn at once.
                    case 4:
                        System.out.println("视频流vga");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isVGA){
                                    isVGA = true;
                                    mjpegView.setVisibility(View.GONE);
                                    mjpegView.setJpegWidthAndHeightAndLevel(640, 480, light);
                                    mjpegView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        if (null != mjpegView) {
                            mjpegView.drawBitmap(jpegData, true);
                            mjpegView1.drawBitmap(jpegData, true);
                        }
                        break;
                    case 5:
                        System.out.println("视频流720");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isVGA) {
                                    isVGA = false;
                                    mjpegView.setVisibility(View.GONE);
                                    mjpegView.setJpegWidthAndHeightAndLevel(1280, 720, light);
                                    mjpegView1.setJpegWidthAndHeightAndLevel(1280, 720, light);
                                    mjpegView.setVisibility(View.VISIBLE);
                                }
                            }
                            });
                        if (null != mjpegView) {
                            mjpegView.drawBitmap(jpegData, true);
                            mjpegView1.drawBitmap(jpegData, true);
                        }
                        break;
                    default:
                        break;
                }
            } else if (2==rtsChannel&& mAVPlayer.isRearStreamPlaying()) {
                switch (resolutionType) {
                    case 6:
                        if (null != mjpegView) {
                            mjpegView.drawBitmap(jpegData, true);
                            mjpegView1.drawBitmap(jpegData, true);
                        }
                        break;
                    case 7:
                        if (null != mjpegView) {
                            mjpegView.drawBitmap(jpegData, true);
                            mjpegView1.drawBitmap(jpegData, true);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // Audio joins the AVI file while recording and goes to the view only when isRTSVoiceOpen
        // is set.
        @Override
        public void onAudio(byte[] audioData) {
            if (noCardRecording) {
                if (mAVIStreamer != null) {
                    mAVIStreamer.addData(1, audioData, audioData.length);
                }
            }
            if (isRTSVoiceOpen) {//实时音频，写入播放器
                if (mjpegView != null) {
                    mjpegView.writeAudioData(audioData);
                }
            }

        }

        // Marks photo style so the next video frame resets the view before frames are drawn again.
        @Override
        public void onPhoto(byte[] data) {
            if (!isPhotoStyle) {
                isPhotoStyle = true;
            }

            if (null != mjpegView) {
                mjpegView.drawThumbnail(data);
            }
        }
    };
}
