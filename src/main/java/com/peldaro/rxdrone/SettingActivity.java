/*
 * Shows and stores the app's settings: parameter saving, left- or right-hand stick layout, voice
 * and language, and a firmware upgrade of the image-transmission module over FTP. onCreate reads
 * the "data" preferences into fields, sets each switch and radio group from them, and each
 * listener writes its key back through the one shared editor. A language or voice choice goes
 * through refreshOnC, which compares the stored value with the one captured at the last onCreate
 * and reruns onCreate to rebuild the screen. The upgrade click hands login info to a worker
 * thread, and its result comes back as a message to mHandler, which closes the progress dialog the
 * click opened.
 */
package com.peldaro.rxdrone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fh.util.FTPLoginInfo;
import com.fh.util.FtpHandlerThread;
import com.fh.util.IConstant;
import com.fh.util.IConstants;
import com.fh.util.SettingChange;
import com.jieli.lib.stream.beans.DeviceVersionInfo;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.tools.ParseHelper;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;
import com.kyleduo.switchbutton.SwitchButton;
import com.micro.util.PreferencesHelper;
import com.peldaro.service.CommunicationService;
import com.peldaro.widget.ManualView;
import com.peldaro.widget.RockerBgLView;
import com.peldaro.widget.RockerBgView;

/**
 * 设置界面
 */
public class SettingActivity extends Activity implements ICommon, IConstant {

    private static final String tag = "settingactivity";
    private SharedPreferences.Editor editor;
    private SwitchButton switch_saveparams;
    private SwitchButton switch_right;
    private SwitchButton switch_voice;
    private SwitchButton switch_en;
    private boolean issave;
    private boolean rightmode;
    private boolean voicemode;
    private boolean enmode;
    /**
     * Snapshots taken in each onCreate; refreshOnC reruns onCreate only when the stored value
     * differs from these, and the rerun resets them, so each change triggers one rebuild.
     */
    private boolean enmodeAtBuild;
    private boolean voicemodeAtBuild;
    private int musicID;
    private TextView tv_wifiversion;
    private TextView tv_wifiappversion;
    /**
     * Fills the format placeholder in the wifiapp_version label's layout text.
     */
    private final String WIFI_VERSION = "v10.0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All flags default to false, so with nothing stored the screen starts in left-hand mode,
        // voice off, Chinese selected and saving off.
        SharedPreferences share = getSharedPreferences("data", MODE_PRIVATE);
        issave=share.getBoolean("saveparam", false);
        rightmode=share.getBoolean("right", false);
        voicemode=share.getBoolean("voice", false);
        enmode=share.getBoolean("english", false);
        editor = share.edit();
        enmodeAtBuild=enmode;
        voicemodeAtBuild=voicemode;
        settingChange.setEnglish(enmode);
        // Kept so refreshOnC can rerun onCreate with the same bundle.
        savedState = savedInstanceState;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        //音频
        // Made once: a rebuild by refreshOnC keeps it, and onDestroy releases it.
        if (soundPool == null) {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);
            musicID = soundPool.load(this, R.raw.button46, 1);
        }
        findViewById(R.id.set_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playSound();
                finish();
            }
        });

        tv_wifiappversion = ((TextView) findViewById(R.id.wifiapp_version));
        // String.format replaces the placeholder in the label's own text; if that text has no
        // format specifier it comes back unchanged.
        tv_wifiappversion.setText(String.format(tv_wifiappversion.getText().toString(), WIFI_VERSION));
        reset_parm = ((Button)findViewById(R.id.set_resetparm));
        reset_parm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets only these three trim keys to 128, and commit writes them synchronously
                // before the toast appears.
                editor.putInt("trim1",128);
                editor.putInt("trim2",128);
                editor.putInt("trim4",128);
                editor.commit();
                Toast.makeText(SettingActivity.this, R.string.reset_suc, Toast.LENGTH_SHORT).show();
            }
        });
        reset_parm = (Button) findViewById(R.id.set_resetparm);
        switch_saveparams=(com.kyleduo.switchbutton.SwitchButton) findViewById(R.id.switch_save);
        switch_right=(com.kyleduo.switchbutton.SwitchButton) findViewById(R.id.switch_right);
        switch_voice=(com.kyleduo.switchbutton.SwitchButton) findViewById(R.id.switch_voice);
        switch_en=(com.kyleduo.switchbutton.SwitchButton) findViewById(R.id.switch_en);
        // The switches are set before their listeners are attached, so restoring the stored state
        // writes nothing back.
        switch_saveparams.setChecked(issave);
        switch_voice.setChecked(voicemode);
        switch_en.setChecked(enmode);
        switch_saveparams.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editor.putBoolean("saveparam", isChecked);
                } else {
                    editor.putBoolean("saveparam", isChecked);
                }
                // Both branches store isChecked, so the stored value always equals the switch
                // state; commit writes it synchronously.
                editor.commit();
            }
        });

        switch_voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editor.putBoolean("voice", isChecked);
                } else {
                    editor.putBoolean("voice", isChecked);
                }
                editor.commit();
                // Updating the field lets playSound switch volume at once, without a rebuild.
                voicemode = isChecked;
            }
        });

        switch_en.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editor.putBoolean("english", isChecked);
                }
                else{
                    editor.putBoolean("english", isChecked);
                }
                // Unlike the language radio group, this switch does not call refreshOnC, so the
                // screen is not rebuilt here.
                editor.commit();
            }
        });
        mApplication = (MainApplication) this.getApplication();
        // The worker thread is started by the first onCreate only; a rebuild keeps it, and
        // onDestroy quits it. It reports upload results to mHandler.
        if (mWorkHandlerThread == null) {
            mWorkHandlerThread = new FtpHandlerThread("personal_setting_thread",getApplicationContext(),mApplication);
            mWorkHandlerThread.start();
        }
        // Rebound on every onCreate, including rebuilds, so results reach the current mHandler.
        mWorkHandlerThread.setUIHandler(mHandler);
        update_wifi = (Button) findViewById(R.id.update_wifi);
        update_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drone's address is the drone-address setting (192.168.8.1 when unset), its
                // FTP port the pref ftp_port (21 when unset).
                SharedPreferences prefs = PreferencesHelper.getSharedPreferences(getApplicationContext());
                FTPLoginInfo ftpLoginInfo = new FTPLoginInfo(prefs.getString(CommunicationService.KEY_DRONE_HOST, "192.168.8.1"),prefs.getInt("ftp_port", IConstants.DEFAULT_FTP_PORT),"FTPX","12345678");
                // The dialog opens only when the worker exists, and it stays up until mHandler
                // gets a success or failure message.
                if(mWorkHandlerThread != null){
                    mWorkHandlerThread.tryToUploadFile(ftpLoginInfo);
                    openProgressDialog(getString(R.string.upgrading),getString(R.string.wait_a_moment));
                }
            }
        });
        /*获取设备当前版本信息*/
        SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(getApplicationContext());
        // With no stored message, null goes to the parser; whenever it yields null the label keeps
        // its layout text.
        String deviceVersionJson = sharedPreferences.getString("device_version_msg", null);
        DeviceVersionInfo deviceVersionInfo = ParseHelper.parseDeviceVersionText(deviceVersionJson);
        tv_wifiversion = ((TextView) findViewById(R.id.wifi_version));
        if(deviceVersionInfo != null){
            tv_wifiversion.setText(" V"+deviceVersionInfo.getFirmwareVersion());
        }

        //按键
        final RadioGroup operator=(RadioGroup)findViewById(R.id.operator);
        final RadioButton rightHand=(RadioButton)findViewById(R.id.right);
        final RadioButton leftHand=(RadioButton)findViewById(R.id.left);
        // Checked before the listener is attached, so restoring the hand mode neither plays a
        // sound nor writes.
        rightHand.setChecked(rightmode);
        leftHand.setChecked(!rightmode);
        operator.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the group's checked id rather than checkedId; any id other than right
                // counts as left. The static setters on the rocker views and ManualView apply the
                // mode at once, and the preference keeps it for later starts.
                int id=group.getCheckedRadioButtonId();
                playSound();
                if(id==R.id.right){
                    editor.putBoolean("right",true);
                    System.out.print("右手模式");
                    RockerBgView.setR(true);
                    RockerBgLView.setR(true);
                    ManualView.setIsRight(true);
                }
                else {
                    editor.putBoolean("right",false);
                    System.out.print("左手模式");
                    RockerBgView.setR(false);
                    RockerBgLView.setR(false);
                    ManualView.setIsRight(false);
                }
                editor.commit();

            }
        });
        //操作语言
        final RadioGroup language=(RadioGroup)findViewById(R.id.language);
        final RadioButton setChinese=(RadioButton)findViewById(R.id.chinese);
        final RadioButton setEnglish=(RadioButton)findViewById(R.id.english);
        // As with the hand mode, the initial check is set before the listener, so it triggers no
        // rebuild.
        setEnglish.setChecked(enmode);
        setChinese.setChecked(!enmode);
        language.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int id=group.getCheckedRadioButtonId();
                // The click sound plays before the new mode is applied, so it uses the previous
                // voice setting.
                playSound();
                if(id==R.id.english){
                    editor.putBoolean("english", true);
                    //存入设置项语言
                    settingChange.setEnglish(true);
                    // apply updates the in-memory preferences at once and writes later, so the
                    // read in refreshOnC already sees the new value.
                    editor.apply();
                    refreshOnC();
                }else{
                    editor.putBoolean("english", false);
                    settingChange.setEnglish(false);
                    editor.apply();
                    refreshOnC();
                }
            }
        });
        //声音语音
        final RadioGroup voice=(RadioGroup)findViewById(R.id.voice);
        final RadioButton OpenV=(RadioButton)findViewById(R.id.open_voice);
        final RadioButton CloseV=(RadioButton)findViewById(R.id.close_voice);
        OpenV.setChecked(voicemode);
        CloseV.setChecked(!voicemode);
        voice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int id=group.getCheckedRadioButtonId();
                playSound();
                if(id==R.id.open_voice){
                    // The voicemode field is not set here; refreshOnC reloads it from the
                    // preferences and rebuilds if it changed.
                    editor.putBoolean("voice", true);
                    editor.apply();
                    refreshOnC();

                }else{
                    editor.putBoolean("voice", false);
                    editor.apply();
                    refreshOnC();
                }

                // Runs after refreshOnC, so on a rebuild this write follows the new onCreate.
                editor.commit();
            }

        });
    }

    /**
     * Example: built with English off, the user picks English, so the stored true differs from
     * enmodeAtBuild false and onCreate reruns, setting enmodeAtBuild to true. The voice test then
     * compares against snapshots reset by that rerun, so one call rebuilds at most once. A rerun
     * inflates the layout again and reattaches every listener, while the sound pool and worker
     * thread are kept by their null checks.
     */
    public void refreshOnC(){
        SharedPreferences share = getSharedPreferences("data", MODE_PRIVATE);
        enmode=share.getBoolean("english", false);
        voicemode=share.getBoolean("voice", false);
        if(enmodeAtBuild!=enmode){
            onCreate(savedState);
        }
        if(voicemodeAtBuild!=voicemode){
            onCreate(savedState);
        }
    }
    @Override
    protected void onDestroy() {
        // Releases the pool and stops the worker made once in onCreate; after this neither can be
        // used again.
        soundPool.release();
        mWorkHandlerThread.quit();
        super.onDestroy();
    }

    /**
     * 升级图像传输模块
     */
    private FtpHandlerThread mWorkHandlerThread;

    private static final int MSG_UPLOAD_FINISH = 0x100;
    private static final int MSG_UPLOAD_FAILED = 0x101;
    public MainApplication mApplication;
    /**
     * Only what == MSG_SHOW_MESSAGES is handled; other codes fall through. The result is compared against
     * localized resource strings, so the worker's message must match that text exactly.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
                case IConstants.MSG_SHOW_MESSAGES:
                    // The worker's text arrives as msg.obj; a null text is ignored.
                    String msgStr = (String)msg.obj;
                    if(msgStr == null){
                        return false;
                    }
                    if(msgStr.equals(getString(R.string.upload_file_success))){
                        Dbug.e(tag,"upload_file_success == 2333333");
                        // After success, a command is sent to the device and the dialog stays up
                        // for another 10000 ms before it closes with the success toast.
                        CommandHub.getInstance().sendCommand("1", "0035", "1");
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                closeProgressDialog();
                                Toast.makeText(SettingActivity.this, getString(R.string.update_succ), Toast.LENGTH_SHORT).show();
                            }
                        },10000);
                    }else if(msgStr.equals(getString(R.string.upload_file_failed))){
                        Dbug.e(tag,"upload_file_failed == 555555");
                        closeProgressDialog();
                        // Failure closes the dialog at once, with no delay.
                        Toast.makeText(SettingActivity.this, getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            return false;
        }
    });

    ProgressDialog pDialog;

    /* 显示对话框 */
    private void openProgressDialog(String title, String msg) {
        // Each call makes a new dialog and replaces the reference, so closeProgressDialog only
        // reaches the latest one.
        pDialog = new ProgressDialog(this);
        pDialog.setTitle(title);
        pDialog.setMessage(msg);
        pDialog.setIndeterminate(true);
        pDialog.show();
    }

    /* 关闭对话框 */
    private void closeProgressDialog() {
        // Does nothing when no dialog was opened or it is already dismissed.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    private SoundPool soundPool;
    private Button update_wifi;
    private Button reset_parm;
    Bundle savedState;
    /**
     * Built at field initialisation with this activity, before onCreate first uses it.
     */
    private SettingChange settingChange = new SettingChange(this);

    /**
     * With voice off the sound still plays, at zero volume on both channels. Either way it plays
     * at priority 1, with no loop, at normal rate.
     */
    private void playSound() {
        if (voicemode) {
            soundPool.play(musicID, 0.9f, 0.9f, 1, 0, 1.0f);
        } else {
            soundPool.play(musicID, 0f, 0f, 1, 0, 1.0f);
        }
    }

}
