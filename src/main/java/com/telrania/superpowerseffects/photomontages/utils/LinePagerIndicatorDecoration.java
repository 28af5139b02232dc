/*
 * Draws the indicator lines over the list after its items are drawn. It reads the adapter's item
 * count and the first visible position from a LinearLayoutManager. getItemOffsets reserves a strip
 * at the bottom of every item, and the lines sit in that space. One Paint is reused for all lines,
 * and only its color changes per line.
 */
package com.telrania.superpowerseffects.photomontages.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a row of short lines under a horizontal pager list, one per page, with the first visible
 * page's line highlighted. Each item keeps the indicator's height free below it.
 */
public class LinePagerIndicatorDecoration extends RecyclerView.ItemDecoration {
    private static final int COLOR_ACTIVE = 0xFFFFFFFF;
    private static final int COLOR_INACTIVE = 0x66FFFFFF;

    private final float density = Resources.getSystem().getDisplayMetrics().density;
    private final int indicatorHeight = (int) (16 * density);
    private final float itemLength = 16 * density;
    private final float itemPadding = 4 * density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LinePagerIndicatorDecoration() {
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2 * density);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Nothing to show until the list has an adapter with pages
        int itemCount = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        if (itemCount == 0) {
            return;
        }
        // For 3 pages at density 1 the row is 3 * 16 + 2 * 4 = 56 px wide and starts at (width -
        // 56) / 2, so it is centered. y is the middle of the reserved bottom strip.
        float totalLength = itemLength * itemCount + itemPadding * (itemCount - 1);
        float startX = (parent.getWidth() - totalLength) / 2f;
        float y = parent.getHeight() - indicatorHeight / 2f;
        // The cast needs a LinearLayoutManager. When nothing is visible the position is -1, so
        // every line is drawn inactive.
        int active = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        for (int i = 0; i < itemCount; i++) {
            float x = startX + i * (itemLength + itemPadding);
            paint.setColor(i == active ? COLOR_ACTIVE : COLOR_INACTIVE);
            c.drawLine(x, y, x + itemLength, y, paint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = indicatorHeight;
    }
}
