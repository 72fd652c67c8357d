/*
 * Supplies a two-page pager: page 0 is a trip list fragment and page 1 a profile presenter, each
 * created on first request and cached, and getCurrentFragmentType gives the matching enum value
 * for a position.
 */
package com.weltatia.mywheel.sharedui.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.weltatia.mywheel.ui.settings.ProfilePresenter;
import com.weltatia.mywheel.ui.trips.TripListFragment;

public class SpPagerAdapter extends FragmentPagerAdapter {

    private TripListFragment mTripListFragment;
    private ProfilePresenter mProfilePresenter;

    SpPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Returns the fragment to display for that page
     */
    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 fall through and return null; getCount keeps the pager to
        // those two.
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = getTripListFragment();
                break;
            case 1:
                fragment = getSettingsPresenter();
                break;
        }
        return fragment;
    }

    /**
     * Mirrors the mapping in getItem, so the two switches and getCount must change together; an
     * unknown position gives null.
     */
    RootFragmentType getCurrentFragmentType(int position) {
        RootFragmentType type = null;
        switch (position) {
            case 0:
                type = RootFragmentType.TRIP_LIST;
                break;
            case 1:
                type = RootFragmentType.SETTINGS;
                break;
        }

        return type;
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * Creates the fragment once and keeps it, so repeated getItem calls for this page return the
     * same instance.
     */
    TripListFragment getTripListFragment() {
        if(mTripListFragment == null) {
            mTripListFragment = new TripListFragment();
        }
        return mTripListFragment;
    }

    ProfilePresenter getSettingsPresenter() {
        if(mProfilePresenter == null) {
            mProfilePresenter = new ProfilePresenter();
        }
        return mProfilePresenter;
    }
}
