/*
 * Stand-in for MaterialShadowContainerView (com.h6ah4i.android.materialshadowninepatch), which no
 * registry here serves. The app only inflates it as a layout root and finds views in it: a plain
 * frame that holds its child, without the drawn shadow.
 */
package com.h6ah4i.android.materialshadowninepatch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaterialShadowContainerView extends FrameLayout {

    public MaterialShadowContainerView(Context context) {
        super(context);
    }

    public MaterialShadowContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
