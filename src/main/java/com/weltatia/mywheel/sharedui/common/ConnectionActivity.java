/*
 * Screen that lists and connects to wheels. It reuses the RootActivity layout, hides the bottom
 * navigation and turns the centre button into a Cancel button that closes the activity. The
 * scanning UI itself lives in a ConnectionFragment, which is placed in content_panel.
 */
package com.weltatia.mywheel.sharedui.common;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weltatia.mywheel.R;

public class ConnectionActivity extends RootActivity {

    @Bind(R.id.bottom_navigation_container) protected View mBottomNavContainer;
    @Bind(R.id.wheel_button_text) protected TextView mWheelButtonText;
    @Bind(R.id.connection_tab) public View mBottomNavBackground;

    @OnClick(R.id.main_circular_nav_button)
    public void onCancelButtonClick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binds against mRootView from RootActivity, so super.onCreate must have set it before
        // this line runs.
        ButterKnife.bind(this, mRootView);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Only the circular button stays usable; its text becomes cancel, and its click handler
        // calls finish().
        mBottomNavBackground.setVisibility(View.GONE);
        mBottomNavContainer.setVisibility(View.GONE);
        mWheelButtonText.setText(getString(R.string.cancel_caps));

        // replace, not add, so content_panel holds one ConnectionFragment, tagged with its class
        // name.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_panel, ConnectionFragment.newInstance(),
                        ConnectionFragment.class.getSimpleName())
                .commit();
    }
}
