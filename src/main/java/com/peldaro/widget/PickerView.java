/*
 * Shows a list of strings as a wheel. onDraw paints the selected entry in the middle row and up to
 * two neighbours on each side, each smaller and fainter the further it is from the middle.
 * onTouchEvent turns vertical drag distance into steps of the selected index. Both share mSelected
 * and a row height that splits the view height into five rows. setData must be given a non-empty
 * list before getSelected is called, since the index points into that list.
 */
package com.peldaro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: draws the items as a vertical list with the selected one large in the middle.
 * Dragging up or down moves the selection by one item per row height dragged.
 */
public class PickerView extends View {
    /** Rows shown above and below the selected item. */
    private static final int SIDE_ROWS = 2;

    private List<String> mData = new ArrayList<String>();
    /**
     * Index into mData of the middle item; the touch loops keep it within 0..size-1.
     */
    private int mSelected;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mLastY;
    /**
     * Drag distance not yet turned into steps, positive downward; any rest smaller than a row
     * carries over to the next MOVE.
     */
    private float mMoved;

    public PickerView(Context context) {
        super(context);
        init();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.BLACK);
    }

    /**
     * The items to pick from; the middle one starts selected.
     */
    public void setData(List<String> data) {
        mData = data;
        // Integer half of the size: 5 items select index 2, and 4 items also select index 2, the
        // lower of the two middles.
        mSelected = data.size() / 2;
        invalidate();
    }

    public String getSelected() {
        return mData.get(mSelected);
    }

    private float rowHeight() {
        // Height over five rows, so 250 px gives 50 px rows. The floor of 1 matters before layout:
        // with a row of 0, even a drag of exactly 0 would satisfy the first loop and jump straight
        // to index 0.
        return Math.max(1f, getHeight() / (2f * SIDE_ROWS + 1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                mMoved = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                mMoved += event.getY() - mLastY;
                mLastY = event.getY();
                float row = rowHeight();
                // Dragging down brings the item above into the middle.
                while (mMoved >= row && mSelected > 0) {
                    mSelected--;
                    mMoved -= row;
                }
                // Example with a row of 50 and mMoved at -120: two steps to the next items,
                // leaving -20. At either end of the list the surplus is kept, so dragging back
                // must first cancel it.
                while (mMoved <= -row && mSelected < mData.size() - 1) {
                    mSelected++;
                    mMoved += row;
                }
                invalidate();
                break;
            default:
                break;
        }
        // Returning true for ACTION_DOWN is what keeps the following MOVE events coming to this
        // view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float row = rowHeight();
        float centreX = getWidth() / 2f;
        float centreY = getHeight() / 2f;
        for (int i = -SIDE_ROWS; i <= SIDE_ROWS; i++) {
            int index = mSelected + i;
            if (index < 0 || index >= mData.size()) {
                continue;
            }
            // For rows 0, 1 and 2 away from the middle, the scale is 1, 0.7 and 0.4. With a 50 px
            // row the text sizes are 35, 24.5 and 14.
            float scale = 1f - Math.abs(i) * 0.3f;
            mPaint.setTextSize(row * 0.7f * scale);
            mPaint.setAlpha((int) (255 * scale));
            // ascent is negative and descent positive, so subtracting half their sum puts the
            // middle of the glyphs on the row's centre line.
            float baseline = centreY + i * row - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(mData.get(index), centreX, baseline, mPaint);
        }
    }
}
