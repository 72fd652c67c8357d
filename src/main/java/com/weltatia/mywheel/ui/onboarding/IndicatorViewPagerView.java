/*
 * Drives the onboarding intro pager and the controls laid over it. The constructor finds the pager
 * in the activity, gives it an adapter whose last page is the login presenter, then binds the skip
 * button and circle indicator, so the activity's content view must already contain all three. Each
 * page selection updates the skip button and indicator, runs the page animation and hides the
 * keyboard. The skip button tells the activity that LOGIN is the current fragment and jumps to the
 * last page; the remaining methods let the activity move the pager, toggle swiping and fade the
 * controls.
 */
package com.weltatia.mywheel.ui.onboarding;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weltatia.mywheel.R;
import com.weltatia.mywheel.sharedui.common.SpViewPager;
import com.weltatia.mywheel.sharedui.common.UiUtils;
import com.weltatia.mywheel.ui.login.LoginPresenter;

import me.relex.circleindicator.CircleIndicator;

class IndicatorViewPagerView {

    private SpViewPager mPager;
    private OnboardingActivity mActivity;
    private FragmentManager mFragmentManager;
    private LoginPresenter mLoginPresenter;
    private IntroPagerAdapter mPagerAdapter;
    /**
     * Last selected page, starting at 0; updateButtons compares it with the new page to detect
     * leaving the last one.
     */
    private int mCurrentPosition = 0;

    @Bind(R.id.ob_intro_skip_button) Button mSkipButton;
    @Bind(R.id.indicator_custom) CircleIndicator mOnboardingProgressIndicator;

    @OnClick(R.id.ob_intro_skip_button) public void onSkipButton() {
        mActivity.setCurrentFragment(OnboardingActivity.RequestedOnboardingFragment.LOGIN);
        // When the page changes, setCurrentItem fires onPageSelected, which hides the skip button
        // and indicator for the last page.
        mPager.setCurrentItem(getMaxItem());
    }

    IndicatorViewPagerView(OnboardingActivity activity, FragmentManager fm, LoginPresenter loginPresenter) {
        mActivity = activity;
        mFragmentManager = fm;
        mLoginPresenter = loginPresenter;
        setupIntroPager();
    }

    void setCurrentItem(int position) {
        mPager.setCurrentItem(position);
    }

    void launchHomeScreen() {
        // Hands off to the location permission screen and finishes this activity so back does not
        // return to onboarding.
        Intent i = new Intent(mActivity, LocationPermissionsRequestActivity.class);
        mActivity.startActivity(i);
        mActivity.finish();
    }

    private void setupIntroPager() {
        mPager = (SpViewPager)mActivity.findViewById(R.id.ob_intro_pager);
        // Keeps up to two pages on each side of the current one alive, so nearby intro pages are
        // not rebuilt while swiping.
        mPager.setOffscreenPageLimit(2);
        mPagerAdapter = new IntroPagerAdapter(mFragmentManager, mLoginPresenter);
        mPager.setAdapter(mPagerAdapter);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateButtons(position);
                ObAnimation.animateOnboardingPicker(mActivity, position);
                UiUtils.hideKeyboard(mActivity);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Binding must come before setViewPager below, which uses mOnboardingProgressIndicator.
        ButterKnife.bind(this, mActivity);

        // Called after the adapter is set, so the indicator sees the full page count.
        mOnboardingProgressIndicator.setViewPager(mPager);
    }

    void hideSkipButton() {
        UiUtils.fadeOutView(mSkipButton, mActivity);
    }

    void showSkipButton() {
        UiUtils.fadeInView(mSkipButton, mActivity);
    }

    void hideOnboardingProgressIndicator() {
        UiUtils.fadeOutView(mOnboardingProgressIndicator, mActivity);
    }

    void showOnboardingProgressIndicator() {
        UiUtils.fadeInView(mOnboardingProgressIndicator, mActivity);
    }

    void allowSwiping() {
        mPager.setAllowSwiping(true);
    }

    void disableSwiping() {
        mPager.setAllowSwiping(false);
    }

    void updateButtons(int position) {
        // With six pages the last index is 5: selecting 5 hides both controls, going from 5 to 4
        // shows them again, and going from 2 to 3 changes nothing.
        if(position == getMaxItem()) {
            hideSkipButton();
            hideOnboardingProgressIndicator();
        } else if(mCurrentPosition ==  getMaxItem()) {
            showSkipButton();
            showOnboardingProgressIndicator();
        }
        // Updated only after the comparison, which needs the previous page.
        mCurrentPosition = position;
    }

    public int getMaxItem() {
        // One less than the adapter's page count, which gives 5 for six pages.
        return mPagerAdapter.getCount() - 1;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }
}
