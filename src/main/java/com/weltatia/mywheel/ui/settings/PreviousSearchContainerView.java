/*
 * Lets a RelativeLayout expose the text of its child TextView, previous_search_text, through
 * setText and getText, looking the child up on each call.
 */
package com.weltatia.mywheel.ui.settings;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltatia.mywheel.R;

public class PreviousSearchContainerView extends RelativeLayout {
    public PreviousSearchContainerView(Context context) {
        super(context);
    }

    public PreviousSearchContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviousSearchContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This super constructor exists only from API 21, hence the annotation; the other three work
     * on all API levels.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PreviousSearchContainerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setText(String text) {
        // Works only once the child is inflated into this view; before that, findViewById returns
        // null and setText throws.
        TextView textView = (TextView) findViewById(R.id.previous_search_text);
        textView.setText(text);
    }

    public String getText() {
        TextView textView = (TextView) findViewById(R.id.previous_search_text);
        return textView.getText().toString();
    }
}
