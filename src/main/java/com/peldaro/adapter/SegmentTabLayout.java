/*
 * Builds its tabs in code from a string array rather than from layout children: setTabData
 * replaces all children with equal-width TextViews, and updateTabs repaints every child from
 * mCurrentTab. A tap either reports a reselect or moves the highlight and then reports the new
 * tab, while setCurrentTab moves the highlight silently.
 */
package com.peldaro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Segmented tab strip: one text tab per title inside a white outline; the selected tab is filled
 * white with dark text. A tap selects a tab and reports it through OnTabSelectListener.
 */
public class SegmentTabLayout extends LinearLayout {
    private static final int COLOR_SELECTED = Color.WHITE;
    private static final int COLOR_TEXT_SELECTED = Color.BLACK;

    private OnTabSelectListener mListener;
    /**
     * Index of the highlighted child; updateTabs casts every child to TextView, so only setTabData
     * should add children.
     */
    private int mCurrentTab = 0;

    public SegmentTabLayout(Context context) {
        super(context);
        init();
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SegmentTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        GradientDrawable outline = new GradientDrawable();
        // The outline colour matches the selected fill, so a selected tab reads as a filled
        // segment of the same border.
        outline.setStroke(dp(1), COLOR_SELECTED);
        outline.setCornerRadius(dp(4));
        setBackground(outline);
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates, e.g. 12 dp at density 1.5 is 18 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Builds one tab per title; the first is selected.
     */
    public void setTabData(String[] titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(dp(12), dp(4), dp(12), dp(4));
            // Copied into a final local so each listener keeps its own index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the already selected tab only reports a reselect and changes
                    // nothing.
                    if (position == mCurrentTab) {
                        if (mListener != null) {
                            mListener.onTabReselect(position);
                        }
                    } else {
                        // The highlight moves before the listener runs, so the listener sees the
                        // new tab already selected.
                        setCurrentTab(position);
                        if (mListener != null) {
                            mListener.onTabSelect(position);
                        }
                    }
                }
            });
            // Zero width with weight 1 splits the strip evenly, e.g. three tabs each take a third.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Resetting to 0 keeps the index valid for the new set; an empty array leaves nothing
        // highlighted.
        mCurrentTab = 0;
        updateTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    /**
     * Highlights a tab without reporting it.
     */
    public void setCurrentTab(int position) {
        // Any int is accepted; an index outside the tabs leaves every tab unhighlighted.
        mCurrentTab = position;
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == mCurrentTab;
            tab.setSelected(selected);
            // Background and text colour swap together, so unselected text shows white on the
            // transparent strip.
            tab.setBackgroundColor(selected ? COLOR_SELECTED : Color.TRANSPARENT);
            tab.setTextColor(selected ? COLOR_TEXT_SELECTED : COLOR_SELECTED);
        }
    }
}
