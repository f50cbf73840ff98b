package com.peldaro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Horizontal slider over 0..255, starting in the middle (128), that reports every change of its
 * value through ICallBack. Same surface as MicroTrimView, but dragged directly.
 */
public class RxSeekBar extends LinearLayout {
    private SeekBar seekBar;
    private ICallBack iCallBack = null;

    public RxSeekBar(Context context) {
        super(context);
        initView(context);
    }

    public RxSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RxSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        seekBar = new SeekBar(context);
        seekBar.setMax(255);
        seekBar.setProgress(128);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (iCallBack != null) {
                    iCallBack.onClickButton(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public int getPosition() {
        return seekBar.getProgress();
    }

    /**
     * Moves the slider; a changed value is reported through ICallBack.
     */
    public void setPosition(int pos) {
        seekBar.setProgress(pos);
    }

    public void onClickEvent(ICallBack callBack) {
        iCallBack = callBack;
    }

    /**
     * Receives the new value on every change.
     */
    public interface ICallBack {

        void onClickButton(int pos);

    }
}
