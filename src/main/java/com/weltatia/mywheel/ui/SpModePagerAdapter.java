/*
 * Serves a fixed list of mode fragments to a ViewPager, with each page index equal to its list
 * position.
 */
package com.weltatia.mywheel.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentManager;

import java.util.List;

class SpModePagerAdapter extends FragmentStatePagerAdapter {

    private List<ModeFragment> mModeFragmentList;

    public SpModePagerAdapter(FragmentManager fm, List<ModeFragment> modeFragmentList) {
        super(fm);
        mModeFragmentList = modeFragmentList;
    }

    @Override
    public Fragment getItem(int index) {
        // Out-of-range indices and a null list return null instead of throwing.
        if (mModeFragmentList != null && index >= 0 && index < mModeFragmentList.size()) {
            return mModeFragmentList.get(index);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        return mModeFragmentList.size();
    }
}
