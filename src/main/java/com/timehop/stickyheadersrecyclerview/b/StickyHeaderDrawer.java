/*
 * Draws a header view onto a RecyclerView canvas at a given offset, clipping it to the
 * RecyclerView's padded area when the layout manager clips to padding. drawHeader saves the
 * canvas, applies the clip from getClipBounds if needed, translates to the offset, draws the
 * header and restores. getClipBounds takes the header's margins from the DimensionCalculator and
 * the orientation from the OrientationProvider. Only the header's trailing margin on the axis that
 * matters is taken off the padded box: the right one for orientation 1, otherwise the bottom one.
 */
package com.timehop.stickyheadersrecyclerview.b;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.timehop.stickyheadersrecyclerview.calculation.DimensionCalculator;
import com.timehop.stickyheadersrecyclerview.util.OrientationProvider;

/**
 * Draws sticky headers
 */
public class StickyHeaderDrawer {

    private final OrientationProvider mOrientationProvider;
    private final DimensionCalculator mHeaderBoundsCalculator;

    public StickyHeaderDrawer(final OrientationProvider orientationProvider) {
        this(orientationProvider, new DimensionCalculator());
    }

    private StickyHeaderDrawer(final OrientationProvider orientationProvider,
                              final DimensionCalculator boundsCalculator) {
        mOrientationProvider = orientationProvider;
        mHeaderBoundsCalculator = boundsCalculator;
    }

    /**
     * Render the provided header to the canvas at the position given by the offset
     */
    public void drawHeader(final RecyclerView recyclerView, final Canvas canvas,
                           final View header,
                           final Rect offset) {

        // Paired with restore below so the clip and translation only apply to this header, not to
        // later drawing on the same canvas.
        canvas.save();

        // The header is clipped only when the layout manager's getClipToPadding() is true.
        if (recyclerView.getLayoutManager().getClipToPadding()) {
            final Rect clipBounds = getClipBounds(recyclerView, header);
            canvas.clipRect(clipBounds);
        }

        // Translating after clipping keeps the clip rectangle in RecyclerView coordinates while
        // the header draws from its own origin.
        canvas.translate(offset.left, offset.top);
        header.draw(canvas);
        canvas.restore();
    }

    /**
     * Calculates the clipping bounds used when {@code getClipToPadding()} of the layout manager is true
     */
    private Rect getClipBounds(final RecyclerView recyclerView, final View header) {
        // Only the right and bottom of this margin rectangle are used below.
        final Rect bounds = mHeaderBoundsCalculator.getMargins(header);
        final Rect clipBounds;
        // 1 is the vertical orientation
        if (mOrientationProvider.getOrientation(recyclerView) == 1) {
            // Example: width 1080, padding 16 on each side and right margin 8 give a right edge of
            // 1080 - 16 - 8 = 1056.
            clipBounds = new Rect(recyclerView.getPaddingLeft(),
                    recyclerView.getPaddingTop(),
                    recyclerView.getWidth() - recyclerView.getPaddingRight() - bounds.right,
                    recyclerView.getHeight() - recyclerView.getPaddingBottom());
        } else {
            clipBounds = new Rect(recyclerView.getPaddingLeft(),
                    recyclerView.getPaddingTop(),
                    recyclerView.getWidth() - recyclerView.getPaddingRight(),
                    recyclerView.getHeight() - recyclerView.getPaddingBottom() - bounds.bottom);
        }
        return clipBounds;
    }

}
