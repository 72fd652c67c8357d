/*
 * Full-screen host for RideFragment: it hides the action bar and places the fragment directly in
 * android.R.id.content. It forwards the end of the enter animation to the fragment so its elements
 * animate in then. Back presses go to the fragment's exit logic instead of the default behaviour.
 */
package com.weltatia.mywheel.sharedui.common;

import android.os.Bundle;

import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.ui.RideFragment;

public class RideScreenActivity extends CoreServiceActivity {

    private RideFragment mRideFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().hide();
        }

        mRideFragment = RideFragment.newInstance();
        // commitAllowingStateLoss lets the transaction go through even if the state has already
        // been saved, at the cost of losing it on restore.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, mRideFragment,
                        RideFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    @Override
    public void onEnterAnimationComplete(){
        super.onEnterAnimationComplete();

        // Depends on mRideFragment having been set in onCreate, which runs before the enter
        // animation ends.
        mRideFragment.animateElementsIn();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity closes only if exitRideScreen does
        // it.
        mRideFragment.exitRideScreen();
    }
}
