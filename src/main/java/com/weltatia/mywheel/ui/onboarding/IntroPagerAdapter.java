/*
 * Supplies the six onboarding pager pages. Positions 0 to 4 are intro fragments, each built from
 * its own onboarding layout, and position 5 is the LoginPresenter fragment passed in.
 * FragmentPagerAdapter calls getItem only when it has no fragment stored for a position.
 */
package com.weltatia.mywheel.ui.onboarding;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.weltatia.mywheel.R;
import com.weltatia.mywheel.ui.login.LoginPresenter;

public class IntroPagerAdapter extends FragmentPagerAdapter {

    private LoginPresenter mLoginPresenter;
    /**
     * Must match the cases in getItem; any position outside 0 to 5 gets null from getItem.
     */
    private static final int NUM_PAGES = 6;

    IntroPagerAdapter(FragmentManager fm, LoginPresenter loginPresenter) {
        super(fm);
        mLoginPresenter = loginPresenter;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = ObSwipeSingleItem.newInstance(R.layout.fragment_onboarding_1);
                break;
            case 1:
                fragment = ObSwipeSingleItem.newInstance(R.layout.fragment_onboarding_2);
                break;
            case 2:
                fragment = ObSwipeSingleItem.newInstance(R.layout.fragment_onboarding_3);
                break;
            case 3:
                fragment = ObSwipeSingleItem.newInstance(R.layout.fragment_onboarding_4);
                break;
            case 4:
                fragment = ObSwipeSingleItem.newInstance(R.layout.fragment_onboarding_5);
                break;
            case 5:
                // Returns the same presenter instance it was given, not a new fragment.
                fragment = mLoginPresenter;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }
}
