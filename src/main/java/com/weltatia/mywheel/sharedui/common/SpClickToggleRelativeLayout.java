/*
 * A RelativeLayout whose children can be cut off from touch input by calling
 * setAllowTouchEvents(false).
 */
package com.weltatia.mywheel.sharedui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class SpClickToggleRelativeLayout extends RelativeLayout {

    /**
     * Starts true, so the layout behaves like a plain RelativeLayout until told otherwise.
     */
    private Boolean allowTouchEvents = true;

    public SpClickToggleRelativeLayout(Context context) {
        super(context);
    }

    public SpClickToggleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpClickToggleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When touches are blocked, returning true intercepts every gesture, so children get no
        // touches and events go to this layout's own onTouchEvent.
        if (allowTouchEvents) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return true;
        }
    }

    public void setAllowTouchEvents(boolean allowTouch) {
        allowTouchEvents = allowTouch;
    }
}
