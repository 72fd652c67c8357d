/*
 * Screen shown before the main screen that deals with the fine location permission. onCreate
 * builds the layout and wires the enable button, then checkForLocationPermissions either slides up
 * a panel asking for the permission or goes straight to RootActivity. Tapping the button sends a
 * system request with code 75, and any result for that code moves on. launchHomeScreen passes the
 * extras and data of the intent that started this activity on to RootActivity and finishes this
 * one, so back does not return here.
 */
package com.weltatia.mywheel.ui.onboarding;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.sharedui.common.RootActivity;

public class LocationPermissionsRequestActivity extends CoreServiceActivity {

    /**
     * Slide-up panel holding the permission prompt; its height is animated in
     * animatePermissionsScreenUp.
     */
    protected View mPermissionsPanel;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // The grant results are not read, so the user moves on whether the permission was
            // granted or denied.
            case 75:
                launchHomeScreen();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection runs before anything else in this activity needs its members.
        getSpDaggerComponent().inject(this);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.location_permissions_layout, null, false);

        setContentView(view);

        mPermissionsPanel = findViewById(R.id.slide_up_permissions_layout);

        findViewById(R.id.enable_permission_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code 75 must match the case in onRequestPermissionsResult, or the
                // answer is ignored and the screen stays up.
                ActivityCompat.requestPermissions(LocationPermissionsRequestActivity.this,
                    new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION},
                    75);
            }
        });

        // Hides the action bar only when there is one.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from Lollipop, hence the version check; the color is
            // opaque black.
            getWindow().setStatusBarColor(0xFF000000);
        }

        checkForLocationPermissions();
    }

    public void checkForLocationPermissions() {
        // Granted goes home; not granted with no rationale needed shows the panel; not granted
        // with a rationale needed also goes home, without the panel.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

            animatePermissionsScreenUp();
        } else {
            launchHomeScreen();
        }
    }

    private void animatePermissionsScreenUp() {
        mPermissionsPanel.setVisibility(View.VISIBLE);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        // Called from onCreate before layout, when the measured height is normally 0, so the panel
        // grows from 0 to the full screen height, for example 0 to 1920 pixels over 500 ms.
        ValueAnimator slideAnimator = ValueAnimator.ofInt(mPermissionsPanel.getMeasuredHeight(), height);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mPermissionsPanel.getLayoutParams();
                // Writing back the layout params on each frame makes the panel lay out again at
                // the new height.
                layoutParams.height = value;
                mPermissionsPanel.setLayoutParams(layoutParams);
            }
        });
        slideAnimator.setInterpolator(new AccelerateInterpolator());
        slideAnimator.setDuration(500);
        slideAnimator.start();
    }

    public void launchHomeScreen() {
        Intent i = new Intent(this, RootActivity.class);
        // Both checks guard a missing intent and missing extras or data, so a bare launch still
        // reaches RootActivity.
        if (getIntent() != null && getIntent().getExtras() != null) {
            i.putExtras(getIntent().getExtras());
        }
        if (getIntent() != null && getIntent().getData() != null) {
            i.setData(getIntent().getData());
        }
        startActivity(i);
        finish();
    }
}
