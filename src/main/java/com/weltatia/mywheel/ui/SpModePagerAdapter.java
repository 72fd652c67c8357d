package com.weltatia.mywheel.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.aa;
import android.support.v4.app.u;

import java.util.List;

/**
 * Pages are the given ModeFragment instances, held by reference. getItem returns null for a null
 * list or an index outside 0 to size-1.
 */
class SpModePagerAdapter extends aa {

    private List<ModeFragment> mModeFragmentList;

    public SpModePagerAdapter(u fm, List<ModeFragment> modeFragmentList) {
        super(fm);
        mModeFragmentList = modeFragmentList;
    }

    @Override
    public Fragment getItem(int index) {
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
