/*
 * Draws a thin line between RecyclerView rows. getItemOffsets reserves height pixels under each
 * row, and onDraw paints a rectangle with paint into that gap, spanning the list's inner width
 * minus inset at both ends.
 */
package com.valvorio.reader.tsdq.view.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * One-pixel divider of the given colour under every row but the last, inset on both sides by
 * the given number of pixels.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    public final Paint paint = new Paint();
    public final int inset;
    public final int height = 1;

    public RecycleViewDivider(int color, int inset) {
        this.inset = inset;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Every row, the last one included, gets height (1) pixel of bottom space; the drawing
        // loop below skips the lowest child.
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft() + inset;
        int right = parent.getWidth() - parent.getPaddingRight() - inset;
        int count = parent.getChildCount();
        // count - 1 leaves out the lowest attached child, so no line is drawn under it; with zero
        // or one child nothing is drawn.
        for (int i = 0; i < count - 1; i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
