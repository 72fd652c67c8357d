/*
 * A ViewPager whose swiping can be switched off. While allowSwiping is false, both touch handlers
 * return false without calling the pager, so it neither intercepts nor consumes touches and the
 * current page stays put, while child views still receive their events.
 */
package com.weltatia.mywheel.sharedui.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SpViewPager extends ViewPager {
    private boolean allowSwiping = true;

    public SpViewPager(Context context) {
        super(context);
    }

    public SpViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.allowSwiping ? super.onInterceptTouchEvent(event) : allowSwiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.allowSwiping ? super.onTouchEvent(event) : allowSwiping;
    }

    public void setAllowSwiping(boolean allowSwiping) {
        this.allowSwiping = allowSwiping;
    }
}
