package com.peldaro.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item decoration whose gaps are chosen per adapter position by the subclass; a ColorDecoration
 * gap is painted in its colour.
 */
public abstract class UniversalItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();

    /**
     * The gaps around the item at this adapter position.
     */
    public abstract Decoration getItemOffsets(int position);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Decoration decoration = getItemOffsets(parent.getChildAdapterPosition(view));
        outRect.set(decoration.left, decoration.top, decoration.right, decoration.bottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Decoration decoration = getItemOffsets(parent.getChildAdapterPosition(child));
            if (decoration instanceof ColorDecoration) {
                mPaint.setColor(((ColorDecoration) decoration).decorationColor);
                int l = child.getLeft();
                int t = child.getTop();
                int r = child.getRight();
                int b = child.getBottom();
                c.drawRect(l - decoration.left, t - decoration.top, r + decoration.right, t, mPaint);
                c.drawRect(l - decoration.left, b, r + decoration.right, b + decoration.bottom, mPaint);
                c.drawRect(l - decoration.left, t, l, b, mPaint);
                c.drawRect(r, t, r + decoration.right, b, mPaint);
            }
        }
    }

    /**
     * Gaps in pixels on each side of an item.
     */
    public static class Decoration {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    /**
     * Gaps painted in decorationColor.
     */
    public static class ColorDecoration extends Decoration {
        public int decorationColor;
    }
}
