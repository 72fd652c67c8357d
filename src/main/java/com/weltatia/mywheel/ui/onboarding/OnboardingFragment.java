package com.weltatia.mywheel.ui.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.sharedui.common.RootFragment;
import com.weltatia.mywheel.ui.login.LoginPresenter;

import javax.inject.Inject;

/**
 * This fragment is used to show the onboarding screens until the user reach the login screen
 * that is implemented in the pager containing the onboarding screens.
 */
public class OnboardingFragment extends RootFragment {
    @Inject public SharedPrefUtils mSharedPrefUtils;

    /**
     * Null until onActivityCreated. The bus handlers, back handling and isDisplayingLoginPresenter
     * all dereference it, so they must not run earlier.
     */
    protected IndicatorViewPagerView mView;
    public Activity mActivity;
    private LoginPresenter mLoginPresenter;

    public OnboardingFragment() {
    }

    public void setLoginPresenter(LoginPresenter loginPresenter) {
        mLoginPresenter = loginPresenter;
    }


    /**
     * The login presenter is the pager's last page, so being on the max item means login is
     * showing.
     */
    public boolean isDisplayingLoginPresenter() {
        return mView.getCurrentPosition() == mView.getMaxItem();
    }

    @Override
    @Subscribe
    public void onDifferentUser(final SpUserManager.NewUserEvent event) {
        // Only a non-null user counts. The intro flag is saved before leaving for home, so later
        // launches go straight to login. The login presenter (the last page) takes the same event:
        // whichever of the two comes first leaves, so home opens once.
        if (event.getUser() != null) {
            mSharedPrefUtils.save(OnboardingActivity.PREF_KEY_FINISHED_INTRO, true);
            if (!mActivity.isFinishing()) mView.launchHomeScreen();
        }
    }

    @Subscribe
    public void onAllowSwipingEvent(final LoginPresenter.AllowSwipingEvent event) {
        mView.allowSwiping();
    }

    @Subscribe
    public void onDisableSwipingEvent(final LoginPresenter.DisableSwipingEvent event) {
        mView.disableSwiping();
    }

    public void onBackPressed() {
        int position = mView.getCurrentPosition();
        // Back on the first page closes the activity. On any later page it steps back one page.
        if (position == 0) {
            mActivity.finish();
        } else {
            mView.setCurrentItem(position - 1);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for onBackPressed, which finishes it.
        mActivity = getActivity();
        ((CoreServiceActivity) getActivity()).getSpDaggerComponent().inject(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboarding_intro, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host activity to be an OnboardingActivity.
        mView = new IndicatorViewPagerView((OnboardingActivity) mActivity,
                getFragmentManager(), mLoginPresenter);
    }

    @Override
    public void onServiceConnected() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
