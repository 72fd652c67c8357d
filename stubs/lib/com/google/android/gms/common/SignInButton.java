/*
 * Stand-in for Google Play services' SignInButton (com.google.android.gms.common). Only the member
 * the app calls, plus the layout constructors. A plain frame with its label; the frame takes the
 * clicks. Size 2 is icon only; colour scheme 1 is light, the others dark.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class SignInButton extends FrameLayout {

    private final TextView mLabel;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLabel = new TextView(context);
        mLabel.setGravity(Gravity.CENTER);
        mLabel.setClickable(false);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        mLabel.setPadding(padding, padding, padding, padding);
        addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setClickable(true);
        setStyle(0, 0);
    }

    public void setStyle(int buttonSize, int colorScheme) {
        mLabel.setText(buttonSize == 2 ? "G" : "Sign in with Google");
        boolean light = colorScheme == 1;
        setBackgroundColor(light ? Color.WHITE : Color.rgb(66, 133, 244));
        mLabel.setTextColor(light ? Color.DKGRAY : Color.WHITE);
    }
}
