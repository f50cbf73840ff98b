/*
 * Start screen of the drone app. On creation it loads a click sound, keeps the screen on, asks for
 * permissions, registers a receiver for the camera socket broadcasts, starts the location scan
 * service and then checks the current Wi-Fi SSID. When the SSID matches a known camera name
 * fragment, the connect panel is shown and CommunicationService is asked to open the command
 * socket. Otherwise a handler message starts an FH device search whose live results fill wifiMap.
 * Tapping the connect panel logs in to that device through FHSDK and opens the preview, and
 * onStart applies the saved preferences and runs the Wi-Fi check again.
 */
package com.peldaro.rxdrone;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.fh.lib.Define;
import com.fh.lib.FHSDK;
import com.fh.lib.PlayInfo;
import com.fh.util.ActivtyUtil;
import com.fh.util.Common;
import com.fh.util.FlyCommand;
import com.fh.util.IActions;
import com.fh.util.IConstants;
import com.fh.util.MyApplication;
import com.fh.util.SettingChange;
import com.fh.util.ToastUtils;
import com.fh.util.WLANCfg;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.util.ICommon;
import com.micro.ViewUtils;
import com.micro.view.annotation.ViewInject;
import com.micro.view.annotation.event.OnClick;
import com.peldaro.dialog.RxAlbumDialog;
import com.peldaro.dialog.RxHelpDialog;
import com.peldaro.service.CommunicationService;
import com.peldaro.service.ScanLocationService;
import com.peldaro.widget.ManualView;
import com.peldaro.widget.RockerBgLView;
import com.peldaro.widget.RockerBgView;

import java.util.HashMap;
import java.util.Locale;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

public class MainActivity extends Activity implements IConstants, IActions, ICommon, FlyCommand{

    /**
     * Key passed to ShareSDK.initSDK in onCreate.
     */
    private static final String APP_KEY = "YOUR_SHARESDK_APP_KEY";
    /**
     * handler receives UPDATE messages and runs searchDevList on the main thread, so the search
     * may change the panels directly.
     */
    private Handler handler2, handler;
    /**
     * Search handle from FHSDK.searchDev. searchDevList closes it after its result loop, and
     * onDestroy resets it to 0.
     */
    private int handle;
    public MainApplication mApplication;
    private Bundle savedInstanceState;
    /**
     * Current SSID with its quotes stripped. searchDevList also shows it when an FH device turns
     * up.
     */
    private String wifiName;
    private static final String TAG = "MainActivity";
    @ViewInject(R.id.startBtn)
    private ImageButton startBtn;
    @ViewInject(R.id.albumBtn)
    private ImageButton albumBtn;
    @ViewInject(R.id.conntectRL)
    private RelativeLayout conntectRL;
    @ViewInject(R.id.noConnectRL)
    private RelativeLayout noConnectRL;
    @ViewInject(R.id.how_to_btn)
    private TextView how_to_btn;
    private ImageView imgLogo;
    private Context context;
    /**
     * Receives the saved English flag in every onStart.
     */
    private SettingChange settingChange = new SettingChange(this);
    @ViewInject(R.id.loadingRL)
    private RelativeLayout loadingRL;

    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    @ViewInject(R.id.m_ssid)
    private TextView m_ssid;
    @ViewInject(R.id.textView)
    private TextView textView;
    @ViewInject(R.id.textView2)
    private TextView textView2;
    private boolean check;
    /**
     * Read from the "voice" preference in onStart. It decides whether playSound plays at volume
     * 0.9 or 0.0.
     */
    private boolean voicemode;
    private boolean checkmusic;
    private boolean enmode;
    /**
     * Pool created in onCreate with up to five streams and released in onDestroy.
     */
    private SoundPool soundPool;
    /**
     * Sample id returned by the load in onCreate, which playSound hands back to the pool.
     */
    private int musicID;
    private boolean isNext = true;

    /**
     * The only message code handler acts on; it triggers searchDevList.
     */
    private static final int UPDATE = 1;
    // 标记当前是否是一个在线模式
    private boolean online;

    /**
     * Maps the SD card mount state to the application flag: "1" marks the card present and "0"
     * absent. "-1", the "-403" that the receiver sends when no state arrives, and any other value
     * leave the flag unchanged.
     */
    public void onMountState(String mountState, String msg){
        switch (mountState){
            case "-1" :
                if(!TextUtils.isEmpty(msg)) {}
                break;
            case "0"://uninserted
                mApplication.setSdcardExist(false);
                break;
            case "1" ://inserted
                mApplication.setSdcardExist(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);
        musicID = soundPool.load(this, R.raw.button46, 1);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        // 增加到activity栈
        MyApplication.getInstance().addActivity(this);


        // 初始化ShareSDK
        ShareSDK.initSDK(this, APP_KEY);

        // The application object holds the SD card flag that onMountState updates.
        mApplication = (MainApplication) getApplication();
        // Assigned before the receiver is registered, so a socket-success broadcast can always
        // query status through it.
        mCommandHub = CommandHub.getInstance();

        // init permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestAllPower();
        }

        requestWrite();

        // Registered before wifi_scan may ask the service to open the socket, so the socket
        // broadcasts already have a listener.
        initReceiver();
        // Must run before wifi_scan: it creates searchResult, which searchDevList fills.
        Init();
        OpenCVLoader.initDebug();
        if (!OpenCVLoader.initDebug()){
            Log.d(TAG, "Internal OpenCV library not found. Using OpenCV Manager for initialization");
        }else {
            Log.d(TAG, "OpenCV library found inside package. Using it!");
            // With the bundled library found, the callback is called directly with SUCCESS, which
            // only logs.
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
        // Created before wifi_scan, which posts UPDATE here when the SSID is not a camera network.
        handler = new Handler() {

            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case UPDATE:
                        searchDevList();
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // Injects the annotated views and click handlers. It has to come before wifi_scan, which
        // sets the visibility of those views.
        start_main();

        wifi_scan();

        isNext =false;
    }
    /**
     * Requested as a whole group whenever requestAllPower finds one of them missing.
     */
    protected String[] permissions = new String[]{
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.BODY_SENSORS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.LOCATION_HARDWARE,
            Manifest.permission.WRITE_SETTINGS
    };
    /**
     * For each permission that is not granted and has no rationale to show, it requests the full
     * array with request code 1. Several missing permissions therefore issue several requests.
     */
    public  void  requestAllPower(){
        // 请求所需权限
        for(int i = 0; i<permissions.length;i++){
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    ActivityCompat.requestPermissions(this, permissions, 1);
                }
            }
        }

    }

    /**
     * On Android 6.0 and later, WRITE_SETTINGS is not granted through the runtime dialog. When the
     * app cannot write system settings, this opens the system page for this package in a new task.
     */
    private void  requestWrite(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(!Settings.System.canWrite(this)){
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Registers on the application context and reuses an existing receiver instance. onDestroy
     * unregisters it from that same context, which Android requires.
     */
    private void initReceiver(){
        if (mReceiver == null) {
            mReceiver = new MenuBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jieli.dvflying_init_ctp_socket_success");
        filter.addAction("com.jieli.dvflying_device_connection_error");
        filter.addAction("com.jieli.dvflying_device_wifi_disconnect");
        filter.addAction("com.jieli.dvflying_sdcard_state");
        getApplicationContext().registerReceiver(mReceiver, filter);
    }

    private WLANCfg mWifiCfg;
    private String SSID = null;
    private Define.DevSearch searchResult = null;

    /**
     * Caches the SSID from WLANCfg without quotes, creates the one DevSearch record that
     * searchDevList reuses for every result, and starts the location scan service.
     */
    public void Init() {
        mWifiCfg = new WLANCfg(this);
        // 本地缓存ssid
        SSID = mWifiCfg.getSSID().replace("\"", "");
        // 设备搜索结果
        searchResult = (new Define()).new DevSearch();
        initService();
    }

    @OnClick(R.id.conntectRL)
    private void conntectRLClick(View view){
        Log.e(TAG, "conntectRLClick");
        connect(PreviewActivity.class);
    }

    /**
     * Hides the connect and loading panels until wifi_scan or searchDevList shows one. It swaps in
     * the Chinese start and album images only when the locale equals simplified Chinese exactly.
     */
    private void start_main(){// 开始界面

        ViewUtils.inject(this);
        context = this;
        conntectRL.setVisibility(View.GONE);
        loadingRL.setVisibility(View.GONE);
        Locale locale = getResources().getConfiguration().locale;
        if(locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            startBtn.setImageResource(R.mipmap.main_start);
            albumBtn.setImageResource(R.mipmap.main_ablum);
        }
    }

    /**
     * Holds mac, ip and port of the last live device found by searchDevList. While it is null,
     * connect opens the target screen offline.
     */
    private HashMap<String, String> wifiMap;

    /**
     * 登录设备并打开指定界面
     */
    private void connect(Class<?> activity){
        if(wifiMap!=null){
            Log.e(TAG, "RX-开头的SSID:" + SSID);
            String mIPAddr = wifiMap.get("ip");
            String mUserName = "admin";
            String mPassword = "admin";
            // The port string comes from the search result, with 8888 given to Common.strToInt as
            // the default.
            int mPort = Common.strToInt(wifiMap.get("port"), 8888);

            // A non-zero user id counts as a successful login and stays in PlayInfo for the
            // preview screen.
            PlayInfo.userID = FHSDK.login(mIPAddr, mPort, mUserName, mPassword);

            if (PlayInfo.userID != 0) {
                progressBar.setProgress(100);
                PlayInfo.playType = 0;
                // Stream settings are copied into PlayInfo before the activity starts, so the
                // preview reads them on launch.
                PlayInfo.transMode = getTransMode();
                PlayInfo.frameCacheNum = getFrameCacheNum();
                Intent intent = new Intent(MainActivity.this, activity);
                startActivity(intent);
            } else {
                ActivtyUtil.openToast(MainActivity.this, "Please clear process to open");
                // playType 4 with online=false starts the target screen without a device, the same
                // as the no-device branch below.
                PlayInfo.playType = 4;
                Intent intent = new Intent(MainActivity.this, activity);
                intent.putExtra("online",false);
                startActivity(intent);
            }

        }else{ // 未搜索到设备
            PlayInfo.playType = 4;
            Intent intent = new Intent(MainActivity.this, activity);
            intent.putExtra("online",false);
            startActivity(intent);
        }
    }

    /**
     * True when the SSID contains any of four fragments. The match is case-sensitive and by
     * substring, so "my_wifi_720P_2" also matches.
     */
    private static boolean is_rx(String ssid) {

        System.out.println("ssid=" + ssid);
        return (ssid.contains("wifi_1080P")
                || ssid.contains("wifi_720P")
                || ssid.contains("wifi_camera")
                || ssid.contains("RUIXING-")

        );
    }

    /**
     * Resets online and then reads the current connection. A matching SSID shows the connect
     * panel, sets online and requests the socket. Any other SSID shows the no-connection panel and
     * queues an FH device search. Null connection info only shows the no-connection panel.
     */
    private void wifi_scan() {
        // 获取系统Wifi服务的实例对象

        WifiManager wifiMgr= (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        if (wifiMgr == null) {
            wifiMgr = (WifiManager) getApplicationContext()
                    .getSystemService(WIFI_SERVICE);
        }

        WifiInfo info = wifiMgr.getConnectionInfo();//获得当前连接的wifi
        System.out.println("wifi scan ");
        online = false;
        if (info != null) {
            // 去除WIFI名的双引号“”
            wifiName = info.getSSID().replace("\"", "");
            Log.e(TAG, "------exsit---->>>ssid: " + wifiName);
            System.out.println("读取到的ssid" + wifiName);

            if (is_rx(wifiName)) {
                conntectRL.setVisibility(View.VISIBLE);
                noConnectRL.setVisibility(View.INVISIBLE);
                System.out.println("设置wifi 的名字");
                online = true;
                m_ssid.setText(wifiName);
                initSocket();
            }else {
                System.out.println("没有连接到飞机网络1");
                conntectRL.setVisibility(View.INVISIBLE);
                noConnectRL.setVisibility(View.VISIBLE);
                // Not a JieLi drone: look for an FH camera instead; searchDevList shows it.
                handler.sendEmptyMessage(UPDATE);
            }
        } else {
            System.out.println("没有连接到飞机网络");
            conntectRL.setVisibility(View.INVISIBLE);
            noConnectRL.setVisibility(View.VISIBLE);
        }
    }

    private MenuBroadcastReceiver mReceiver;

    /**
     * Handles the four actions registered in initReceiver. After socket success it queries three
     * device statuses and rebroadcasts connect_success. Errors and disconnects only show a toast.
     */
    private class MenuBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null)return;
            String action = intent.getAction();
            switch (action){
                case "com.jieli.dvflying_init_ctp_socket_success":
                    Toast.makeText(MainActivity.this, R.string.connectsucces, Toast.LENGTH_LONG).show();
                    mCommandHub.requestStatus("1", "0001");
                    mCommandHub.requestStatus("1", "0027");
                    mCommandHub.requestStatus("1", "0009");
                    // 发送连接成功广播
                    Intent intentm = new Intent();
                    intentm.setAction("connect_success");
                    // Sent through the receiving context so that other screens can react to the
                    // established connection.
                    context.sendBroadcast(intentm);
                    break;

                case "com.jieli.dvflying_device_connection_error":
                    ToastUtils.show(R.string.connecterror);
                    break;
                case "com.jieli.dvflying_device_wifi_disconnect":
                    ToastUtils.show(R.string.disconnect);
                    break;
                case "com.jieli.dvflying_sdcard_state":
                    // Parameters are read by position. With two or more, the first is the mount
                    // state and the second a message. With one, only the state is read. With none,
                    // or with no StateInfo, "-403" is passed.
                    StateInfo stateInfo = (StateInfo) intent.getSerializableExtra("sdcard_state");
                    String mountState = "-403";
                    String msg = null;
                    if(stateInfo != null){
                        if(stateInfo.getParam().length >= 2){
                            mountState = stateInfo.getParam()[0];
                            msg = stateInfo.getParam()[1];
                        }else if(stateInfo.getParam().length == 1){
                            mountState = stateInfo.getParam()[0];
                        }
                    }
                    onMountState(mountState, msg);
                    break;
            }
        }
    }
    /**
     * Sends the init command only while CommandHub reports no active socket. This matters because
     * wifi_scan runs from both onCreate and onStart.
     */
    public void initSocket(){
        boolean isSocketActive = CommandHub.getInstance().isActive();
        if (!isSocketActive) {
            System.out.println("service 指令发送");
            sendCommandToService(SERVICE_CMD_INIT_SOCKET);
        }
    }
    /**
     * Delivers the command as the service_command extra through startService, which creates
     * CommunicationService if needed and hands it the intent.
     */
    public void sendCommandToService(int cmd){
        Intent intent = new Intent(getApplicationContext(), CommunicationService.class);
        intent.putExtra("service_command", cmd);
        getApplicationContext().startService(intent);
    }

    /**
     * Runs an FHSDK search and reads results until searchNextDev returns non-zero. Each live
     * result replaces wifiMap, so connect uses the last one. The handle is closed after the loop.
     */
    private void searchDevList() {
        System.out.println("serch list");
        handle = FHSDK.searchDev();

        if (handle == 0) {
            System.out.println("handle ==0");
            conntectRL.setVisibility(View.INVISIBLE);
            noConnectRL.setVisibility(View.VISIBLE);
        }
        while (FHSDK.searchNextDev(handle, searchResult) == 0) {
            if (searchResult.isAlive > 0) {
                wifiMap = new HashMap<String, String>();
                String devName = searchResult.devName;
                String ip = searchResult.devIP;
                String port = searchResult.port;
                Log.i(TAG, "devName = "+ devName+ "|ip = " +ip);

                wifiMap.put("mac",devName);
                wifiMap.put("ip",ip);
                wifiMap.put("port",port);

                // Switches panels only while the no-connection state is showing, so later results
                // don't repeat the change.
                if (conntectRL.getVisibility() == View.INVISIBLE && noConnectRL.getVisibility() == View.VISIBLE) {
                    conntectRL.setVisibility(View.VISIBLE);
                    System.out.println("serch1");
                    noConnectRL.setVisibility(View.INVISIBLE);
                    m_ssid.setText(wifiName);
                }
            } else {
                System.out.println("小于0");
            }
        }

        System.out.println("收缩不到");
        FHSDK.searchDevClose(handle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The "data" preferences are read on every start, so changes made in SettingActivity take
        // effect when this screen returns.
        SharedPreferences share = getSharedPreferences("data",
                MODE_PRIVATE);
        // 获取右手操作模式
        Boolean rightmode =share.getBoolean("right", false);
        // 获取语音模式
        voicemode =share.getBoolean("voice", false);
        // 获取语言模式
        enmode =share.getBoolean("english", false);
        share.edit();
        settingChange.setEnglish(enmode);
        textView.setText(R.string.no_wifi_txt);
        textView2.setText(R.string.pair_txt);
        // Right-hand mode is pushed to the three control widgets through their static setters
        // before any control screen opens.
        ManualView.setIsRight(rightmode);
        RockerBgView.setR(rightmode);
        RockerBgLView.setR(rightmode);
        // Rescanning here refreshes the panels after the user changes Wi-Fi and comes back.
        wifi_scan();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Releases the sound pool and unregisters the receiver. Nulling mReceiver makes initReceiver
     * build a new one next time.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        handle =0;
        searchResult =null;
        soundPool.release();
        if (mReceiver != null) {
            this.getApplicationContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }

    }

    /**
     * Shows the loading panel and polls on new Handlers. With a logged-in user it fills PlayInfo,
     * opens the preview and reposts: +3 each second between 50 and 79, +5 every 180 ms below 50 or
     * from 80 to 94, and no change at 95 or more. With no user it restores the connect panel and
     * shows a failure toast.
     */
    private void show_rx_progress() {
        progressBar.setProgress(0);
        conntectRL.setVisibility(View.INVISIBLE);
        loadingRL.setVisibility(View.VISIBLE);
        Runnable downloadRun= new Runnable() {
            @Override
            public void run() {
                int current = progressBar.getProgress();

                if (PlayInfo.userID != 0) {
                    progressBar.setProgress(100);
                    PlayInfo.playType = 0;
                    PlayInfo.transMode = getTransMode();
                    PlayInfo.frameCacheNum = getFrameCacheNum();
                    Intent intent = new Intent(MainActivity.this, PreviewActivity.class);
                    startActivity(intent);

                    if ((current >= 50) && (current < 80)) {
                        current = current + 3;
                        progressBar.setProgress(current);
                        new Handler().postDelayed(this, 1000);
                    } else if (current >= 95) {
                        new Handler().postDelayed(this, 180);

                    } else {
                        current = current + 5;
                        progressBar.setProgress(current);
                        new Handler().postDelayed(this, 180);
                    }
                } else {
                    conntectRL.setVisibility(View.VISIBLE);
                    noConnectRL.setVisibility(View.INVISIBLE);
                    loadingRL.setVisibility(View.GONE);
                    ActivtyUtil.openToast(MainActivity.this, "连接失败...");
                }


            }
        };
        new Handler().postDelayed(downloadRun, 150);

    }

    /**
     * 获取帧缓冲数目
     */
    public int getFrameCacheNum() {
        int mFrameCacheNum = 3;
        SharedPreferences sp = getSharedPreferences(
                "transInfo", Context.MODE_PRIVATE);
        if (sp != null) {
            if ("".equals(sp.getString("mFrameCacheNum", "3"))) {
                mFrameCacheNum = 3;
            } else {
                mFrameCacheNum = Integer.parseInt(sp.getString("mFrameCacheNum", "3"));
            }
        }
        return mFrameCacheNum;
    }

    /**
     * 获取传输模式
     */
    public int getTransMode() {
        int mTransMode = 1;
        SharedPreferences sp = getSharedPreferences(
                "transInfo", Context.MODE_PRIVATE);
        if (sp != null) {
            if (1 == sp.getInt("transMode", 1)) {
                mTransMode = 1;
            } else {
                mTransMode = sp.getInt("transMode", 0);
            }
        }
        Log.i(TAG, "TransMode=" + mTransMode);
        return mTransMode;
    }
    @OnClick(R.id.how_to_btn)
    private void howToBtnClick(View v) {
        new RxHelpDialog(this).show();
    }



@OnClick(R.id.startBtn)
private void startBtnClick(View v) {
    Intent intent = new Intent(MainActivity.this, ManualCtrlActivity.class);
    intent.putExtra("online",online);
    startActivity(intent);
}

    @OnClick(R.id.imgGoForward)
    private void startBtnClickCar(View v) {
        Intent intent = new Intent(MainActivity.this, ManualCtrlActivity.class);
        Log.i(TAG, "开始");
        playSound();
        intent.putExtra("online", online);
        startActivity(intent);
    }
    @OnClick(R.id.toHelpCar)
    private void toHelpCar(View v){
        playSound();

        startActivity(new Intent(MainActivity.this, HelpActivity.class));
    }
    @OnClick(R.id.toSetCar)
    private void toSetCar(View v){
        playSound();

        startActivity(new Intent(MainActivity.this, SettingActivity.class));
    }


@OnClick(R.id.albumBtn)
private void albumBtnClick(View v) {
    new RxAlbumDialog(this).show();
}

    @OnClick(R.id.toSet)
    private void toSet(View v){
        startActivity(new Intent(MainActivity.this, SettingActivity.class));
    }

    @OnClick(R.id.toHelp)
    private void toHelp(View v){
        startActivity(new Intent(MainActivity.this, HelpActivity.class));
    }
    /**
     * Starts ScanLocationService with APP_GETDATA as the cmd extra. The explicit class decides the
     * target, and the action string travels with the intent.
     */
    private void initService(){
        Intent intent = new Intent("com.peldaro.service.scanlocation");
        intent.setClass(this, ScanLocationService.class);
        intent.putExtra("cmd", ScanLocationService.APP_GETDATA);
        getApplicationContext().startService(intent);
    }

    /**
     * The sample always plays; with voice mode off both volumes are 0.0, so the click is silent.
     */
    private void playSound(){
        if(voicemode) {
            soundPool.play(musicID, 0.9f, 0.9f, 1, 0, 1.0f);
        }else {
            soundPool.play(musicID, 0.0f, 0.0f, 1, 0, 1.0f);
        }
    }


    /**
     * Shared command channel to the camera, used by the receiver after the socket opens.
     */
    private CommandHub mCommandHub;


    /**
     * 打开OpenCV引擎
     */
    private BaseLoaderCallback  mLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS:
                {
                    Log.i(TAG, "OpenCV loaded successfully");
                } break;
                default:
                {
                    super.onManagerConnected(status);
                } break;
            }
        }
    };
}
