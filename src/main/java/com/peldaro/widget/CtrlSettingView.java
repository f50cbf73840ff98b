/*
 * A trim and sensitivity panel that inflates its layout, binds four RxSeekBar controls and reports
 * their values. Every control's click stores its position as a byte and sends all four values
 * together as one Message through the registered MsgCallback, with what set to
 * Common.CTRL_SET_VALUE. Values never touched keep their defaults.
 */
package com.peldaro.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.fh.util.Common;
import com.fh.util.MsgCallback;
import com.micro.ViewUtils;
import com.micro.view.annotation.ViewInject;
import com.peldaro.rxdrone.R;

/**
 * 遥控器校准信息
 */
public class CtrlSettingView extends RelativeLayout {
    private SharedPreferences sp;

    @ViewInject(R.id.trim1)
    private RxSeekBar cTrim1;

    @ViewInject(R.id.trim2)
    private RxSeekBar cTrim2;

    @ViewInject(R.id.trim4)
    private RxSeekBar cTrim4;

    @ViewInject(R.id.sensitivity)
    private RxSeekBar mSensitivity;

    private Context mContext;
    private int sensitivity_value = 0x20;
    //存入调整前数据
    private byte trim1 = (byte) 0x80;
    private byte trim2 = (byte) 0x80;
    private byte trim4 = (byte) 0x80;
    private byte sensitivity = (byte) 0x20;
    private float fingerX;
    private float fingerY;

    private MsgCallback msgCallback;

    public CtrlSettingView(Context context) {
        super(context);
        mContext = context;
        // Each constructor builds the same view tree, so the panel works whether it is created in
        // code or from XML.
        initView(mContext);
    }

    public CtrlSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(mContext);
    }

    public CtrlSettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView(mContext);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.view_rx_micro_trim, this);

        // Injection must follow inflation, because the annotated fields are looked up in the views
        // just added to this layout.
        ViewUtils.inject(this);
        cTrim1.onClickEvent(new RxSeekBar.ICallBack() {
            @Override
            public void onClickButton(int pos) {
                // The cast keeps only the low 8 bits: position 200 is stored as -56 and position
                // 256 as 0.
                trim1 = (byte) pos;
                sendValue();
            }
        });

        cTrim2.onClickEvent(new RxSeekBar.ICallBack() {
            @Override
            public void onClickButton(int pos) {
                trim2 = (byte) pos;
                sendValue();
            }
        });

        cTrim4.onClickEvent(new RxSeekBar.ICallBack() {
            @Override
            public void onClickButton(int pos) {
                trim4 = (byte) pos;
                sendValue();
            }
        });

        mSensitivity.onClickEvent(new RxSeekBar.ICallBack() {
            @Override
            public void onClickButton(int pos) {
                sensitivity = (byte) pos;
                sendValue();
            }
        });


    }


    public void setMsgCallback(MsgCallback msgCallback) {
        this.msgCallback = msgCallback;
    }


    //这里面设置发送信息 数据包
    private void sendValue() {
        // Clicks made before a callback is registered are still stored, but nothing is sent until
        // the next click after setMsgCallback.
        if (msgCallback != null) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            // Every message carries all four values, so the receiver always gets the full setting
            // rather than a single change.
            bundle.putByte("Channel1Trim", trim1);
            bundle.putByte("Channel2Trim", trim2);
            bundle.putByte("Sensitivity", sensitivity);
            bundle.putByte("Channel4Trim", trim4);
            message.what = Common.CTRL_SET_VALUE;
            message.setData(bundle);
            msgCallback.onCallback(message);
        }
    }
}
