/*
 * A compound search bar that inflates its layout into itself and pairs an editable field with a
 * separate label: setText puts text in the label and empties the field, while getText reads the
 * label. Tapping anywhere on the bar focuses the field and forces the soft keyboard up, and
 * gaining focus clears the label once and makes the bar fully opaque. The keyboard's search action
 * passes the field's text to the keyboard listener, and every focus change goes to the focus
 * listener, so both listeners must be set before the user can interact.
 */
package com.weltatia.mywheel.sharedui.common;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltatia.mywheel.R;
import com.weltatia.mywheel.ui.settings.SpSearchBarKeyboardListener;

public class SpSearchBar extends RelativeLayout {

    Context mContext;
    View rootView;
    ImageView mSearchBarIcon;
    EditText mSearchBar;
    TextView mSearchBarText;
    /**
     * True while the field holds focus, so the label is cleared only on the change from unfocused
     * to focused and not on repeated focus events.
     */
    private boolean mSearchBarIsFocused = false;
    private SpSearchBarKeyboardListener mSpSearchBarKeyboardListener;
    private OnFocusChangeListener mSpSearchBarOnFocusChangeListener;

    public SpSearchBar(Context context) {
        super(context);
        inflateView(context);
    }

    public SpSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }

    public SpSearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SpSearchBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateView(context);
    }

    /**
     * Shared by all constructors. The layout is inflated with this view as the attached parent, so
     * rootView is this bar itself and its click listener covers the whole bar.
     */
    private void inflateView(Context context) {
        mContext = context;
        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(R.layout.search_bar, this);
        mSearchBarIcon = (ImageView) rootView.findViewById(R.id.search_bar_icon);
        mSearchBar = (EditText) rootView.findViewById(R.id.sp_search_bar);
        mSearchBarText = (TextView) rootView.findViewById(R.id.search_text);
        mSearchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only the search key is handled and consumed. Other editor actions return false
                // so the framework applies its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchText = mSearchBar.getText().toString();
                    mSpSearchBarKeyboardListener.onSearch(searchText);
                    return true;
                }
                return false;
            }
        });
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                focusOnSearchBarAndDisplayKeyboard();
            }
        });
        mSearchBar.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    // Stops any running animation on the bar, such as a fade, and forces full
                    // opacity so a focused bar is never left partly transparent.
                    rootView.animate().cancel();
                    rootView.setAlpha(1.0f);
                    if (!mSearchBarIsFocused) {
                        mSearchBarText.setText("");
                        mSearchBarIsFocused = true;
                    }
                } else if (mSearchBarIsFocused) {
                    mSearchBarIsFocused = false;
                }
                // Called on both gain and loss of focus, with no null check.
                mSpSearchBarOnFocusChangeListener.onFocusChange(view, focused);
            }
        });
    }

    public void setText(String text) {
        mSearchBarText.setText(text);
        mSearchBar.setText("");
    }

    public CharSequence getText() {
        return mSearchBarText.getText();
    }

    public void setSpSearchBarKeyboardListener(SpSearchBarKeyboardListener spSearchBarKeyboardListener) {
        this.mSpSearchBarKeyboardListener = spSearchBarKeyboardListener;
    }

    public void setSpSearchBarFocusChangeListener(OnFocusChangeListener spSearchBarFocusChangeListener) {
        this.mSpSearchBarOnFocusChangeListener = spSearchBarFocusChangeListener;
    }

    /**
     * callOnClick first runs the field's own click listener, if any, and then focus is requested.
     * The keyboard is toggled with SHOW_FORCED so it appears even though focus came from code
     * rather than a tap on the field.
     */
    void focusOnSearchBarAndDisplayKeyboard() {
        mSearchBar.callOnClick();
        mSearchBar.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
