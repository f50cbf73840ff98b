/*
 * Holds process-wide state as a singleton that getInstance returns once onCreate has run. onCreate
 * resolves the app name, taking a saved preference first and the package label otherwise, reads
 * the version code and clears the stored Wi-Fi and device-version preferences. It then calls
 * initOther, which builds the file lists and the video cache folder from that name. Activities
 * register through pushActivity and popActivity so the whole stack can be finished at once. The
 * other fields are plain flags and values that other screens set and read.
 */
package com.peldaro.rxdrone;

import android.app.Application;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.fh.util.AppUtils;
import com.fh.util.FileInfo;
import com.fh.util.IConstants;
import com.fh.util.ToastUtils;
import com.micro.util.PreferencesHelper;
import com.peldaro.util.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Module：MainApplication 自定义application 用于保存全局数据
 */
public class MainApplication extends Application implements IConstants {

    private static final String TAG = MainApplication.class.getSimpleName();

    /**
     * Assigned in onCreate, so getInstance returns null until the Application object has been
     * created.
     */
    private static MainApplication sInstance = null;

    // 项目名称
    private String appName = null;

    // 版本
    private int appVersion;
    // 图片分辨率
    private int captureSize;
    // 设备唯一身份码标识
    private String deviceUUID;

    // 是否已修改WIFISSID
    private boolean isModifySSID;

    // 是否已修改WIFI密码
    private boolean isModifyPWD;

    public static boolean isFactoryMode = false;

    // 记录前置摄像头上次是否播放
    private boolean isFrontLastTimePlaying = false;

    // 记录后置摄像头上次是否播放
    private boolean isRearLastTimePlaying = false;

    private boolean isFirstReadData = false;

    private Stack<BaseActivity> activityStack;
    public List<FileInfo> All_list;
    public List<FileInfo> snapshot_list;
    public List<FileInfo> record_list;
    private boolean isBrowsing = false;

    private boolean isOffLineMode = false;

    // sdcard是否存在
    private boolean sdcardExist = false;

    private boolean isAllowEnterBrowseMode = true;
    private boolean isAbnormalExitThread;
    private String outputPath = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before initOther runs, because initOther reads the app name back through
        // getInstance rather than through this.
        sInstance = this;
        ToastUtils.init(getApplicationContext());
        // A saved root path name takes priority, and the manifest label is used only when it is
        // null or empty; the chosen name then feeds the cache folder path built in initOther.
        appName = PreferencesHelper.getSharedPreferences(getApplicationContext()).getString("key_root_path_name", null);
        PackageManager pm = getPackageManager();
        if (TextUtils.isEmpty(appName)) {
            System.out.println("为空");
            appName = getApplicationInfo().loadLabel(pm).toString();
        }
        System.out.println("获取到的app的名字" + appName);
        try {
            // If the package lookup throws, appVersion keeps its default of 0.
            appVersion = pm.getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The value stored under this key is itself used as a second key, so both that entry and
        // the key pointing to it are removed, and no saved SSID survives a restart.
        String saveSSID = PreferencesHelper.getSharedPreferences(getApplicationContext()).getString("current_wifi_ssid", null);
        if (!TextUtils.isEmpty(saveSSID)) {
            PreferencesHelper.remove(getApplicationContext(), saveSSID);
            PreferencesHelper.remove(getApplicationContext(), "current_wifi_ssid");
        }
        // Cleared on every start so no device version message from an earlier run is kept.
        PreferencesHelper.remove(getApplicationContext(), "device_version_msg");
        initOther();
    }

    public static MainApplication getInstance() {
        return sInstance;
    }

    public void initOther() {
        UIUtils.init(this);
        // Each call replaces the three lists with new empty ones, so calling initOther again
        // discards any entries already collected.
        All_list = new ArrayList<FileInfo>();
        snapshot_list = new ArrayList<FileInfo>();
        record_list = new ArrayList<FileInfo>();

        //创建文件夹
        outputPath = AppUtils.splicingFilePath(MainApplication.getInstance().getAppName(), "caches", "video", null);
        File file = new File(outputPath);
        // The folder is created only when absent, together with any missing parent folders; the
        // result of mkdirs is not read.
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public String getAppName() {
        return appName;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public int getCaptureSize() {
        return captureSize;
    }

    public void setCaptureSize(int captureSize) {
        this.captureSize = captureSize;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public boolean isModifySSID() {
        return isModifySSID;
    }

    public void setModifySSID(boolean isModifySSID) {
        this.isModifySSID = isModifySSID;
    }

    public boolean isModifyPWD() {
        return isModifyPWD;
    }

    public void setModifyPWD(boolean isModifyPWD) {
        this.isModifyPWD = isModifyPWD;
    }

    public boolean isSdcardExist() {
        return sdcardExist;
    }

    public void setSdcardExist(boolean sdcardExist) {
        this.sdcardExist = sdcardExist;
    }

    public boolean getRearLastState() {
        return isRearLastTimePlaying;
    }

    public void setRearLastState(boolean isPlaying) {
        this.isRearLastTimePlaying = isPlaying;
    }

    public boolean getFrontLastState() {
        return isFrontLastTimePlaying;
    }

    public void setFrontLastState(boolean isPlaying) {
        this.isFrontLastTimePlaying = isPlaying;
    }

    public void setIsOffLineMode(boolean isOffLineMode) {
        this.isOffLineMode = isOffLineMode;
    }

    public boolean getIsOffLineMode() {
        return isOffLineMode;
    }

    public void setIsBrowsing(boolean isBrowsing) {
        this.isBrowsing = isBrowsing;
    }

    public boolean getIsBrowsing() {
        return isBrowsing;
    }

    public void setIsFirstReadData(boolean isFirstReadData) {
        this.isFirstReadData = isFirstReadData;
    }

    public boolean getIsFirstReadData() {
        return isFirstReadData;
    }

    public boolean isAllowEnterBrowseMode() {
        return isAllowEnterBrowseMode;
    }

    public void setAllowEnterBrowseMode(boolean isAllowEnterBrowseMode) {
        this.isAllowEnterBrowseMode = isAllowEnterBrowseMode;
    }

    public void pushActivity(BaseActivity baseActivity) {
        // The stack is created lazily on the first push, so popActivity, popAllActivity and
        // getTopActivity need at least one earlier push.
        if (activityStack == null) {
            activityStack = new Stack<BaseActivity>();
        }
        activityStack.add(baseActivity);
    }

    public void popActivity(BaseActivity baseActivity) {
        // Removes that instance wherever it sits, not only from the top; an activity that is not
        // in the stack leaves it unchanged.
        activityStack.remove(baseActivity);
    }

    public void popAllActivity() {
        // Finishes every non-null entry from bottom to top but leaves them all in the stack;
        // entries go away only through popActivity.
        for (BaseActivity baseActivity : activityStack) {
            if (null != baseActivity)
                baseActivity.finish();
        }
    }

    public BaseActivity getTopActivity() {
        // Returns the most recently pushed activity still held; Stack.lastElement throws
        // NoSuchElementException when the stack is empty.
        return activityStack.lastElement();
    }

    public boolean isAbnormalExitThread() {
        return isAbnormalExitThread;
    }

    public void setAbnormalExitThread(boolean isAbnormalExitThread) {
        this.isAbnormalExitThread = isAbnormalExitThread;
    }

}
