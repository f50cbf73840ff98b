/*
 * Lazily created singleton that tells other parts of the app about music and scan events by
 * sending broadcasts. Each message method builds an Intent with a fixed action string, adds at
 * most one boolean extra and sends it through the given Activity or Context. The cmd_ methods have
 * empty bodies. ScanLocationService.getData calls sedScanMsg once a scan has filled and sorted its
 * lists.
 */
package com.peldaro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fh.util.IConstant;

//  控制音乐UI

public class MusicControlUtils implements IConstant {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    static MusicControlUtils mInstance = null;

    private MusicControlUtils() {

    }

    /**
     * Synchronized so that two threads making the first call at once still get a single instance.
     */
    public synchronized static MusicControlUtils getInstance() {
        if (null == mInstance) {
            mInstance = new MusicControlUtils();
        }
        return mInstance;
    }


    /**
     * The four cmd_ methods have empty bodies and do nothing when called.
     */
    public void cmd_init(Activity activity) {

    }


    public void cmd_startRaw(Activity activity, int fileid) {

    }


    public void cmd_start(Activity activity, final String filepath) {

    }

    public void cmd_stop(Activity activity) {

    }

    /**
     * 改变播放器的歌曲列表状态
     *
     * @param isSystem 是否是系统自带音乐，true为是false为否
     */

    public void changeMusicList(Activity activity, boolean isSystem) {
        Intent intent = new Intent();
        intent.setAction("com.RxDrone.CHANGE_LIST");
        // Receivers read the flag under the "SystemMusic" key.
        intent.putExtra("SystemMusic", isSystem);
        activity.sendBroadcast(intent);
    }

    /**
     * 刷新音乐列表
     */
    public void refreshMusicList(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.RxDrone.REFRESHDATA");
        context.sendBroadcast(intent);
    }

    /**
     * 是否选中当前选中的开关
     *
     * @param isSwitchStatus 是，否
     */
    public void sedSelectSwitchStatusMsg(Activity activity, boolean isSwitchStatus) {
        Intent intent = new Intent();
        intent.setAction("com.RxDrone.SWITCH_STATUS_BROADCAST");
        // Uses the same "STATUS" key as cancelSelectSwitchStatusMsg, so receivers tell the two
        // apart by action, not by extra.
        intent.putExtra("STATUS", isSwitchStatus);
        activity.sendBroadcast(intent);
    }

    /**
     * 取消当前音乐选中的开关
     *
     * @param isCancle 是,否
     */
    public void cancelSelectSwitchStatusMsg(Activity activity, boolean isCancle) {
        Intent intent = new Intent();
        intent.setAction("com.RxDrone.SWITCH_CANCEL_BROADCAST");
        intent.putExtra("STATUS", isCancle);
        activity.sendBroadcast(intent);
    }

    /**
     * 发送扫描完成广播
     */
    public void sedScanMsg(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.RxDrone.SCAN_SUCCESS_BROADCAST");
        // Carries no extras; receivers have to read the scan results from MainApplication's lists.
        context.sendBroadcast(intent);
    }

    /**
     * 发送当前播放模式发生改变
     */
    public void changeNotify(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.RxDrone.SWITCH_CHANGE_BROADCAST");
        context.sendBroadcast(intent);
    }

}
