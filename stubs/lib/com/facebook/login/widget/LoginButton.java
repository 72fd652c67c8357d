/*
 * Stand-in for the Facebook SDK's LoginButton (com.facebook.login.widget). Only the member the app
 * calls, plus the layout constructors. A plain button: a click runs the app's own click listener,
 * then starts a login with the read permissions set (see LoginManager).
 */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Clicking starts no login when unwrapping ContextWrapper base contexts finds no Activity. Unlike
 * the SDK button, which switches to logging out once a token exists, this one always starts a new
 * login.
 */
public class LoginButton extends Button {

    private List<String> mReadPermissions = new ArrayList<>();
    private OnClickListener mExternalOnClickListener;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Log in with Facebook");
        }
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(59, 89, 152));
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mExternalOnClickListener != null) {
                    mExternalOnClickListener.onClick(v);
                }
                Activity activity = findActivity(getContext());
                if (activity != null) {
                    LoginManager.getInstance().logInWithReadPermissions(activity, mReadPermissions);
                }
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        mReadPermissions = permissions;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        mExternalOnClickListener = listener;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
