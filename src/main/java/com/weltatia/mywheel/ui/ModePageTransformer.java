package com.weltatia.mywheel.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transformer of the ride screen's mode pager. The pages overlap (the pager has a negative
 * margin), so the centred mode is shown full size and its neighbours shrink with their distance
 * from the centre, down to MIN_SCALE one page away. The mode pages fade their own icons and names.
 */
public class ModePageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.5f;

    /**
     * position is the page's offset from the centre in page widths: 0 centred, -1 one page to the
     * left, 1 one page to the right.
     */
    @Override
    public void transformPage(View page, float position) {
        float distance = Math.min(Math.abs(position), 1f);
        float scale = 1f - (1f - MIN_SCALE) * distance;

        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
