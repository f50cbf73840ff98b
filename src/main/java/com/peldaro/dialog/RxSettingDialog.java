/*
 * Presents a settings dialog with three panes: video picture controls, a help text and a quit
 * confirmation. The constructor inflates the layout, opens the preferences store, wires the tab
 * buttons through main_group_show and selects the video pane, which binds the sliders, flip
 * buttons and transport toggle. Slider moves and flip clicks go straight to the device through
 * FHSDK with the shared PlayInfo.userID. The transport choice is only saved in preferences under
 * transMode. onCreate registers the hosting Activity with the application and runs main_group_show
 * again on the same views.
 */
package com.peldaro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fh.lib.Define;
import com.fh.lib.FHSDK;
import com.fh.lib.PlayInfo;
import com.fh.util.MyApplication;
import com.peldaro.rxdrone.R;
import com.peldaro.widget.RxSeekBar;

public class RxSettingDialog extends Dialog {

    private Context m_context = null;
    private LayoutInflater inflater = null;

    private Button btn_video = null, btn_about = null, btn_quit = null;
    private LinearLayout videoSetting = null;
    private LinearLayout detail_quit = null;
    private LinearLayout detail_help = null;
    private TextView help_tipes = null;
    private static String[] strWifiMode = {"STATION", "UAP"};
    private ToggleButton udpBtn;
    // 翻转
    ImageButton leftRightBtn, upDownBtn;
    /**
     * Local flip flags start false for each new dialog and are never read from the device; they
     * only choose the button artwork.
     */
    private boolean leftRight, upDown;
    private static String[] strWifiType = {"NONE", "WEP_OPEN", "WEP_SHARED", "WPA", "WPA2"};
    /**
     * Name of the preferences file that holds the transport-mode choice.
     */
    static String FILE = "transInfo";
    /**
     * Last values sent for each picture setting, written by the slider callbacks.
     */
    private int contrast, brightness, saturation, sharpness;

    private View main_group;
    /**
     * Opened in the constructor in private mode so the video pane can read transMode.
     */
    private SharedPreferences sp = null;

    /**
     * Text shown in the help pane.
     */
    private String contactText = "Email:support@vendor.example";


    public RxSettingDialog(Context context) {
        super(context, R.style.Dialog);
        this.setTitle("");
        m_context = context;
        this.inflater = (LayoutInflater) m_context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        main_group = inflater.inflate(R.layout.dialog_rx_setting, null, false);

        if (sp == null) {
            sp = m_context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        }

        // This has to come before show_view, because show_view uses the pane and tab fields that
        // main_group_show fills in; the other order would hit null fields.
        main_group_show();

        // Starts on the video pane, which also loads the picture settings from the device.
        show_view(0);
    }

    /**
     * Sliders for the four picture settings, bound in videoSettingShow.
     */
    RxSeekBar rx_bright, rx_contrast, rx_saturation,
            rx_sharpness;

    private void videoSettingShow() {
        rx_bright = (RxSeekBar) findViewById(R.id.rx_bright);
        rx_contrast = (RxSeekBar) findViewById(R.id.rx_contrast);
        rx_saturation = (RxSeekBar) findViewById(R.id.rx_saturation);
        rx_sharpness = (RxSeekBar) findViewById(R.id.rx_sharpness);
        leftRightBtn = (ImageButton) findViewById(R.id.left_rightBtn);
        upDownBtn = (ImageButton) findViewById(R.id.up_downBtn);
        // All four callbacks share this one object, so a send from one slider also carries the
        // latest values of the other three.
        final Define.BCSS bcss = (new Define()).new BCSS();
        rx_bright.onClickEvent(new RxSeekBar.ICallBack() {
            @Override
            public void onClickButton(int pos) {
                // For example, dragging brightness to 60 stores 60 and sends the object with
                // brightness 60 and the other three fields as last held.
                brightness = pos;
                bcss.brightness = brightness;
                FHSDK.setVideoBCSS(PlayInfo.userID, bcss);
            }
        });
        rx_contrast.onClickEvent(new RxSeekBar.ICallBack() {
            @Override
            public void onClickButton(int pos) {
                contrast = pos;
                bcss.contrast = contrast;
                FHSDK.setVideoBCSS(PlayInfo.userID, bcss);
            }
        });
        rx_saturation.onClickEvent(new RxSeekBar.ICallBack() {
            @Override
            public void onClickButton(int pos) {
                saturation = pos;
                bcss.saturation = saturation;
                FHSDK.setVideoBCSS(PlayInfo.userID, bcss);
            }
        });
        rx_sharpness.onClickEvent(new RxSeekBar.ICallBack() {
            @Override
            public void onClickButton(int pos) {
                sharpness = pos;
                bcss.sharpness = sharpness;
                FHSDK.setVideoBCSS(PlayInfo.userID, bcss);
            }
        });
        // Sliders are synced to the device only when the read succeeds; otherwise they keep their
        // current positions, and those are what the sliders send for the other three fields.
        if (FHSDK.getVideoBCSS(PlayInfo.userID, bcss)) {
            // A slider is moved only when its position differs from the device value.
            if (bcss.brightness != rx_bright.getPosition()) {
                rx_bright.setPosition(bcss.brightness);
            }
            if (bcss.contrast != rx_contrast.getPosition()) {
                rx_contrast.setPosition(bcss.contrast);
            }
            if (bcss.saturation != rx_saturation.getPosition()) {
                rx_saturation.setPosition(bcss.saturation);
            }
            if (bcss.sharpness != rx_sharpness.getPosition()) {
                rx_sharpness.setPosition(bcss.sharpness);
            }

        } else {
            bcss.brightness = rx_bright.getPosition();
            bcss.contrast = rx_contrast.getPosition();
            bcss.saturation = rx_saturation.getPosition();
            bcss.sharpness = rx_sharpness.getPosition();
        }
        leftRightBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The flag only picks the artwork; mirrorCtrl gets the same argument on every
                // click whatever the flag says.
                leftRight = !leftRight;
                if (leftRight) {
                    leftRightBtn
                            .setBackgroundResource(R.mipmap.flip_horizontal_btn_active);
                } else {
                    leftRightBtn
                            .setBackgroundResource(R.mipmap.flip_horizontal_btn);
                }
                FHSDK.mirrorCtrl(PlayInfo.userID, 2);
            }
        });

        upDownBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Same pattern as the horizontal button, with argument 1.
                upDown = !upDown;
                if (upDown) {
                    upDownBtn
                            .setBackgroundResource(R.mipmap.flip_vertical_btn_active);
                } else {
                    upDownBtn
                            .setBackgroundResource(R.mipmap.flip_vertical_btn);
                }
                FHSDK.mirrorCtrl(PlayInfo.userID, 1);
            }
        });

        udpBtn = (ToggleButton) findViewById(R.id.udpBtn);
        if (null != sp) {
            // A missing key defaults to 1, so the toggle starts checked on first run; checked
            // stands for 1.
            int mTransMode = sp.getInt("transMode", 1);
            udpBtn.setChecked(1 == mTransMode);
        }
        // Stores 1 when checked and 0 otherwise; commit writes synchronously, and nothing here
        // sends the mode to the device.
        udpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SharedPreferences.Editor editor = sp.edit();
                if (udpBtn.isChecked()) {
                    editor.putInt("transMode", 1);
                } else {
                    editor.putInt("transMode", 0);
                }

                editor.commit();
            }
        });
    }

    /**
     * Shows one pane by index (0 video, 1 help, 2 quit) and hides the other two. The matching tab
     * gets the translucent background and the others are cleared; any other index changes nothing.
     * Only index 0 calls videoSettingShow, so each visit to the video tab reads the device
     * settings again and rebinds its listeners.
     */
    private void show_view(int index) {
        switch (index) {
            case 0:
                videoSetting.setVisibility(View.VISIBLE);
                detail_help.setVisibility(View.GONE);
                detail_quit.setVisibility(View.GONE);

                btn_video.setBackgroundResource(R.drawable.dialog_transparent_bg);
                // Resource id 0 removes the background.
                btn_about.setBackgroundResource(0);
                btn_quit.setBackgroundResource(0);

                videoSettingShow();
                break;
            case 1:
                videoSetting.setVisibility(View.GONE);
                detail_help.setVisibility(View.VISIBLE);
                detail_quit.setVisibility(View.GONE);

                btn_video.setBackgroundResource(0);
                btn_about.setBackgroundResource(R.drawable.dialog_transparent_bg);
                btn_quit.setBackgroundResource(0);

                break;
            case 2:
                videoSetting.setVisibility(View.GONE);
                detail_help.setVisibility(View.GONE);
                detail_quit.setVisibility(View.VISIBLE);

                btn_video.setBackgroundResource(0);
                btn_about.setBackgroundResource(0);
                btn_quit.setBackgroundResource(R.drawable.dialog_transparent_bg);
                break;
            default:
                break;
        }
    }


    /**
     * Can run more than once; each run sets the same inflated view as content and replaces the
     * listeners on the same buttons.
     */
    private void main_group_show() {
        setContentView(main_group);
        Button yes_activi, no_activi;
        btn_video = (Button) findViewById(R.id.btn_video);
        btn_about = (Button) findViewById(R.id.btn_about);
        btn_quit = (Button) findViewById(R.id.btn_quit);

        videoSetting = (LinearLayout) findViewById(R.id.video_setting);
        detail_quit = (LinearLayout) findViewById(R.id.detail_quit);
        detail_help = (LinearLayout) findViewById(R.id.detail_help);

        help_tipes = (TextView) findViewById(R.id.help_tipes);
        help_tipes.setText(contactText);

        btn_video.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                show_view(0);
            }
        });
        btn_about.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                show_view(1);
            }
        });
        btn_quit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                show_view(2);
            }
        });
        yes_activi = (Button) findViewById(R.id.yes_activity);
        no_activi = (Button) findViewById(R.id.no_activity);
        yes_activi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Confirming quit asks the application object to exit; the dialog itself is not
                // dismissed here.
                yes_activi.setTextColor(Color.BLUE);
                MyApplication.getInstance().exit();
            }
        });
        // A touch listener colors the label blue while pressed, turns it white on release and then
        // dismisses. A cancelled gesture leaves it blue and the dialog open. Returning false keeps
        // the view's normal touch handling.
        no_activi.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((TextView) v).setTextColor(Color.BLUE);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    ((TextView) v).setTextColor(Color.WHITE);
                    dismiss();
                }
                return false;
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs the dialog to be built with an Activity context; any other Context throws
        // ClassCastException here.
        MyApplication.getInstance().addActivity((Activity) m_context);
        // Runs again after the constructor's call; it resets the content view and listeners but
        // keeps the visible pane unchanged, since the pane views are the same objects.
        main_group_show();
    }

    /**
     * Logs each dismissal at error level before closing.
     */
    @Override
    public void dismiss() {
        Log.e("wingedcam", "PwdSetDialog dimss");
        super.dismiss();
    }


}
