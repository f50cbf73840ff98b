/*
 * Builds a horizontal row of a "-" button, a number and a "+" button. Both button listeners check
 * their bound and then go through setValue, which updates the text before notifying any callback
 * registered with onClickEvent. The value starts at 0 and the guards keep it within 0..MAX_VALUE.
 */
package com.peldaro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Number picker: a value between "-" and "+" buttons that step it by one, from 0 up to the
 * largest short (the value is sent as a short). Each step is reported through ICallBack.
 */
public class RxNumber extends LinearLayout {
    /**
     * 32767, so the value always fits the short it is sent as.
     */
    private static final int MAX_VALUE = Short.MAX_VALUE;

    private int currValue = 0;
    private TextView valueText;
    private ICallBack iCallBack = null;

    public RxNumber(Context context) {
        super(context);
        initView(context);
    }

    public RxNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RxNumber(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button subBtn = new Button(context);
        subBtn.setText("-");
        valueText = new TextView(context);
        valueText.setGravity(Gravity.CENTER);
        valueText.setText(String.valueOf(currValue));
        Button addBtn = new Button(context);
        addBtn.setText("+");
        addView(subBtn);
        // A width of 0 with weight 1 hands the text all the width left over between the two
        // buttons.
        addView(valueText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(addBtn);
        subBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 0 a press changes nothing and fires no callback.
                if (currValue > 0) {
                    setValue(currValue - 1);
                }
            }
        });
        addBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currValue < MAX_VALUE) {
                    setValue(currValue + 1);
                }
            }
        });
    }

    /**
     * Only reached from the guarded listeners, so each call is exactly one step; with no callback
     * set, only the text changes.
     */
    private void setValue(int value) {
        currValue = value;
        valueText.setText(String.valueOf(currValue));
        if (iCallBack != null) {
            iCallBack.onClickButton(currValue);
        }
    }

    public int getCurrValue() {
        return currValue;
    }

    /**
     * Replaces any earlier callback; passing null stops the notifications.
     */
    public void onClickEvent(ICallBack callBack) {
        iCallBack = callBack;
    }

    /**
     * Receives the value after each step.
     */
    public interface ICallBack {

        void onClickButton(int value);

    }
}
