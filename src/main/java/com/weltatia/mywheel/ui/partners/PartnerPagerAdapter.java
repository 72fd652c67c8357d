/*
 * Feeds a view pager one card fragment per partner hub, building each card from the hub at that
 * position and passing along the shared click listener. updatePager swaps in a new list and
 * notifies the pager. Because getItemPosition always reports POSITION_NONE, every existing page is
 * discarded and rebuilt from the new list.
 */
package com.weltatia.mywheel.ui.partners;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.weltatia.mywheel.service.cloud.models.PartnerHub;

import java.util.ArrayList;
import java.util.List;

public class PartnerPagerAdapter extends FragmentStatePagerAdapter {

    private Activity mActivity;
    /**
     * Starts empty so getCount returns zero before the first updatePager call.
     */
    private List<PartnerHub> mHubs = new ArrayList<>();
    private PartnerCardClickListener mPartnerCardClickListener;

    public PartnerPagerAdapter(FragmentManager fm, Activity activity, PartnerCardClickListener listener) {
        super(fm);
        mActivity = activity;
        mPartnerCardClickListener = listener;
    }

    @Override
    public Fragment getItem(int position) {

        // Only the empty case gets this message; a position beyond a non-empty list still throws
        // from List.get.
        if (mHubs.size() == 0)
            throw new IllegalArgumentException("Partners list empty");

        // A null entry in the list gets the no-nearby-partners card instead of a hub card.
        if (mHubs.get(position) != null) {

            PartnerHub hub = mHubs.get(position);
            SpPartnerCardFragment cardFragment = SpPartnerCardFragment.newInstance(mActivity, hub, position);
            cardFragment.setPartnerCardClickListener(mPartnerCardClickListener);

            return cardFragment;

        } else {
            //Return empty partner pager card
            return new EmptyPartnerCardFragment();
        }

    }

    @Override
    public int getCount() {
        return mHubs.size();
    }

    public void updatePager(List<PartnerHub> hubs) {
        // Keeps the caller's list reference rather than a copy, so later changes the caller makes
        // to that list show up in getCount.
        mHubs = hubs;
        notifyDataSetChanged();
    }

    /*
        Forces the pager to recreate its fragments when the hubs list is updated
     */
    @Override
    public int getItemPosition(Object object){
        return POSITION_NONE;
    }
}
