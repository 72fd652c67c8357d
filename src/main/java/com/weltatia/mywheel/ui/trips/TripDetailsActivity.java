/*
 * Shows a single TripDetailsFragment for the trip whose UUID comes in the launching intent, inside
 * the shared root activity layout with its view pager, progress display and fragment switching
 * turned off. Leaving is reported to the caller by result code: the wheel button and bottom tabs 0
 * and 2 each set a code and finish. The storage permission answer is recorded in preferences and
 * then has the fragment hide its permissions screen and share the trip.
 */
package com.weltatia.mywheel.ui.trips;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import butterknife.OnClick;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.sharedui.common.RootActivity;
import com.weltatia.mywheel.sharedui.common.RootFragmentType;

import java.util.UUID;

import javax.inject.Inject;

public class TripDetailsActivity extends RootActivity{

    /**
     * Extra key under which the launching intent must put the trip UUID; onCreate reads it with
     * getSerializable and casts it to UUID.
     */
    public static final String TRIP_UUID = "TRIP_UUID";

    /**
     * Preference key saved as true once an answer arrives for STORAGE_PERMISSION_REQUEST_CODE.
     */
    public static final String HAS_ASKED_STORAGE = "HAS_ASKED_STORAGE";

    protected com.squareup.otto.Bus mBus = null;

    /**
     * onRequestPermissionsResult acts on this request code only; answers for any other code pass
     * through untouched.
     */
    public static final int STORAGE_PERMISSION_REQUEST_CODE = 99;

    @Inject public SharedPrefUtils mSharedPrefUtils;

    @OnClick(R.id.main_circular_nav_button)
    @Override
    public void onWheelClick(){
        //Wheel button has been clicked. Close this activity
        setResult(TRIP_DETAILS_CONNECT_RESULT);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        getSpDaggerComponent().inject(this);

        UUID tripUUID = (UUID) getIntent().getExtras().getSerializable(TRIP_UUID);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mBottomNav.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                // Tabs 0 and 2 hand a result code to the caller and close; any other position,
                // such as 1, does nothing here, yet every position returns true so the tab still
                // takes the selection.
                switch (position) {
                    case 0:
                        // Pass the selected tab up to the calling activity and close this one
                        setResult(TRIP_DETAILS_TRIP_RESULT);
                        finish();
                        break;
                    case 2:
                        // Pass the selected tab up to the calling activity and close this one
                        setResult(TRIP_DETAILS_PROFILE_RESULT);
                        finish();
                        break;
                }
                return true;
            }
        });

        // The fragment is tagged with its simple class name, the same tag
        // onRequestPermissionsResult uses to find it again, so the two must stay in step.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_panel,
                TripDetailsFragment.newInstance(tripUUID),
                TripDetailsFragment.class.getSimpleName()).commit();
    }

    @Override
    public void onServiceConnected(){
        super.onServiceConnected();
    }

    @Override
    public void setUpViewPager(){
        //do nothing - we don't want to set up the view pager for this activity
    }

    /**
     * Hides the wheel button together with the bottom nav; animateBottomNavIn shows it again.
     */
    @Override
    public void animateBottomNavOut(){
        super.animateBottomNavOut();
        mWheelButton.setVisibility(View.GONE);
    }

    @Override
    public void animateBottomNavIn(){
        super.animateBottomNavIn();
        mWheelButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgress(String title){
        //do nothing
    }

    @Override
    public void hideProgress(){
        //do nothing
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // The flag is saved whatever grantResults holds, so it records that the question was
        // asked, not the answer.
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE){
            //Remember that the storage permission has been asked for
            if (mSharedPrefUtils == null) {
                // Used when injection has not filled the field: builds the helper over the private
                // SP_PREFS preferences through the injected mContext.
                mSharedPrefUtils = new SharedPrefUtils(mContext.getSharedPreferences("SP_PREFS", Context.MODE_PRIVATE));
            }
            mSharedPrefUtils.save(HAS_ASKED_STORAGE, true);

            // Found by the tag set in onCreate; the fragment hides its permissions screen first,
            // then shares the trip.
            TripDetailsFragment fragment = (TripDetailsFragment)
                    getSupportFragmentManager().findFragmentByTag(TripDetailsFragment.class.getSimpleName());
            //then animate the permissions screen down
            fragment.animatePermissionsScreenDown();

            //then proceed with sharing the trip
            fragment.shareTrip();
        }
    }

    @Override
    public void changeMainFrag(RootFragmentType type){
        //do nothing
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Only the home (up) item is handled, mapped to back navigation; every item, handled or
        // not, is reported as consumed.
        switch(item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }
}
