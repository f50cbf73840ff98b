/*
 * A trim control: a SeekBar with minus and plus controls, where each tap steps the value by one
 * and plays a notification sound, and every progress change goes to the ICallBack. initValue reads
 * orientation, maximum and start position from XML attributes, and must run before initView
 * because orientation picks the layout. The field pos mirrors the bar: onProgressChanged copies
 * progress into it, the taps change it and push it to the bar, and onWindowFocusChanged re-reads
 * it. The bar's own touch listener swallows drags, so only the tap controls and setPosition move
 * it.
 */
package com.peldaro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.peldaro.rxdrone.R;

public class MicroTrimView extends LinearLayout {
    private static final String TAG = "MicroTrimView_TAG";

    private SeekBar seekBar;
    private ImageButton subBtn;
    private ImageButton addBtn;
    private ImageView bg;

    private ICallBack iCallBack = null;

    /**
     * Start progress, used only to initialise the bar; pos holds the live value.
     */
    private int position = 127;
    private int ctrlY = 127;
    private int minRange = 0;
    private int maxRange = 255;
    private boolean isHorizontal;
    private String title = "";
    private Context mContext;

    public MicroTrimView(Context context) {
        // Without attributes isHorizontal stays false, so this constructor inflates the vertical
        // layout with maxRange 255 and position 127.
        super(context);
        mContext = context;
        initView(mContext);
    }

    public MicroTrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initValue(attrs);
        initView(context);
    }

    public MicroTrimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initValue(attrs);
        initView(mContext);
    }

    private void initValue(AttributeSet attrs) {
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.RxMicroTrim);
        // Missing attributes fall back to a maximum of 255, position 128 and horizontal layout.
        maxRange = typedArray.getInteger(R.styleable.RxMicroTrim_trimMaxRange, 255);
        position = typedArray.getInteger(R.styleable.RxMicroTrim_trimPosition, 128);
        isHorizontal = typedArray.getBoolean(R.styleable.RxMicroTrim_trimShowHorizontal, true);
        System.out.println("是否水平方向" + isHorizontal);
    }

    private static void startAlarm(Context context) {
        Uri notification = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Without a default notification sound the step is silent.
        if (notification != null) {
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        }
    }

    private void initView(Context context) {

        if (isHorizontal) {
            inflate(context, R.layout.widget_rx_microtrim_h, this);
            seekBar = (SeekBar) findViewById(R.id.seekBar);
        } else {
            inflate(context, R.layout.widget_rx_microtrim, this);
            // The cast throws ClassCastException if the vertical layout's seekBar is not a
            // VerticalSeekBar.
            seekBar = (VerticalSeekBar) findViewById(R.id.seekBar);
        }
        // The maximum is set first because SeekBar clamps progress to its current maximum: with
        // the default 100, a start position of 128 would become 100.
        seekBar.setMax(maxRange);
        seekBar.setProgress(position);
        subBtn = (ImageButton) findViewById(R.id.subBtn);
        addBtn = (ImageButton) findViewById(R.id.addBtn);

        // A second pair of tap targets that behave exactly like subBtn and addBtn.
        vsub = findViewById(R.id.trim_vsub);
        vadd = findViewById(R.id.trim_vadd);
        vsub.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Bounded by 0 and the bar's maximum, with no sound at the bounds; setProgress
                // then fires onProgressChanged, which writes pos again and notifies the callback.
                if (pos > 0) {
                    startAlarm(mContext);
                    pos--;
                    seekBar.setProgress(pos);
                }
            }
        });
        vadd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pos < seekBar.getMax()) {
                    startAlarm(mContext);
                    pos++;
                    seekBar.setProgress(pos);
                }
            }
        });
        subBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pos > 0) {
                    startAlarm(mContext);
                    pos--;
                    seekBar.setProgress(pos);
                }
            }
        });
        addBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pos < seekBar.getMax()) {
                    startAlarm(mContext);
                    pos++;
                    seekBar.setProgress(pos);
                }
            }
        });
        // Attached after the initial setProgress, so that first value neither reaches pos nor the
        // callback.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                System.out.println("当前触摸的值z" + seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                System.out.println("当前触摸的值" + seekBar.getProgress());

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                System.out.println("当前的值" + progress);
                // Any progress change, including ones from setPosition and the tap controls, keeps
                // pos in step with the bar.
                pos = progress;
                if (iCallBack != null) {
                    iCallBack.onClickButton(pos);
                }
            }

        });


        // 拦截触摸，进度只能通过按钮调整
        seekBar.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


    }

    private int pos;

    /**
     * 返回进度值
     */
    public int getPosition() {
        return pos;
    }

    /**
     * The bar clamps values outside 0..max.
     */
    public void setPosition(int pos) {
        this.pos = pos;
        System.out.println("自动保存的值" + pos);
        seekBar.setProgress(pos);

    }

    /**
     * Replaces any earlier callback; it fires on every progress change, not only on taps.
     */
    public void onClickEvent(ICallBack callBack) {
        iCallBack = callBack;
    }

    private int mPos;

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // pos stays 0 until the first progress change, so each focus gain copies the bar's
            // progress into it.
            pos = seekBar.getProgress();
        }
    }

    /**
     * Receives the new progress after each change.
     */
    public interface ICallBack {

        /**
         * 接收当前进度值
         *
         * @param pos 进度值
         */
        public void onClickButton(int pos);

    }

    private View vsub;
    private View vadd;
}
