/*
 * Hosts the login screens inside one container and switches between them. A
 * LoginFragmentRequestChangeEvent received on the bus asks for a change. requestFragment turns it
 * into a header update, a fragment replacement and an event that turns pager swiping on or off.
 * mRequestedFragmentsBackstack records earlier requests so BACK can return to them, and an empty
 * stack makes BACK finish the activity. A NewUserEvent carrying a user moves on to the
 * location-permission activity and ends this one.
 */
package com.weltatia.mywheel.ui.login;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.thirdparty.SegmentUtils;
import com.weltatia.mywheel.ui.onboarding.IntroPagerAdapter;
import com.weltatia.mywheel.ui.onboarding.LocationPermissionsRequestActivity;

import java.lang.reflect.Field;

public class LoginPresenter extends LoginRootFragment
{
    /* Enums */

    public enum LoginRequestedFragment
    {
        /**
         * BACK is a command, not a screen: requestFragment resolves it from the backstack instead
         * of showing it.
         */
        BACK,
        LOGIN_LANDING,
        LOGIN_WITH_PREVIOUS_ACCOUNT,
        LOGIN,
        CREATE_ACCOUNT
    }

    /* Member properties */

    // Views
    @Bind(R.id.login_heading_container) public View mHeader;
    @Bind(R.id.login_title) public TextView mTitle;
    @Bind(R.id.logging_in_spinner) protected View loggingInSpinner;

    // Activities
    protected FragmentActivity mActivity;

    // Managers
    protected IntroPagerAdapter mPagerAdapter;

    // Login Fragment backstack
    protected SpBackStack<LoginRequestedFragment> mRequestedFragmentsBackstack = new SpBackStack<>();
    /**
     * The request currently shown; it is pushed onto the backstack when a new request arrives with
     * addToBackstack set.
     */
    protected LoginRequestedFragment mCurrentFragmentRequest;

    /* Construction */

    public static LoginPresenter newInstance(IntroPagerAdapter pagerAdapter)
    {
        // The pager adapter is only stored; a presenter built without newInstance has it null.
        final LoginPresenter loginPresenter = new LoginPresenter();
        loginPresenter.setPagerAdapter(pagerAdapter);
        return loginPresenter;
    }

    public LoginPresenter()
    {
        mLayoutId = R.layout.login_container;
    }

    public void setPagerAdapter(IntroPagerAdapter pagerAdapter)
    {
        mPagerAdapter = pagerAdapter;
    }

    @OnClick(R.id.sp_back)
    public void onBack()
    {
        onBackPressed();
    }

    /* LoginPresenter lifecycle */

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ((CoreServiceActivity) getActivity()).getSpDaggerComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Saved before anything else, because hideLoginSpinner, launchHomeScreen and BACK all use
        // mActivity.
        mActivity = getActivity();
        SegmentUtils.tagScreen("LOGIN_CATEGORY", "Login Fullscreen", getContext());

        // The base call's return value is ignored and mRootView is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);

        // Default LoginPresenter requested fragment
        requestFragment(LoginRequestedFragment.LOGIN_LANDING, false);

        return mRootView;
    }

    @Override
    @Subscribe
    public void onDifferentUser(SpUserManager.NewUserEvent newUserEvent)
    {
        // A null user does not count. Only a real user moves on to the home screen, once: the
        // onboarding pager around this page may have left for it already.
        if (newUserEvent.getUser() != null && !mActivity.isFinishing())
        {
            launchHomeScreen();
        }
    }

    /* Fragment navigation handling */

    @Subscribe
    public void onLoginFragmentRequestChangeEvent(LoginFragmentRequestChangeEvent loginFragmentRequestChangeEvent)
    {
        // Requests arriving by event are pushed onto the backstack, so BACK can return to the
        // screen that was showing.
        requestFragment(loginFragmentRequestChangeEvent.getLoginRequestedFragment(), true);
    }

    @Override
    public void onBackPressed()
    {
        // Locks the same monitor as requestFragment, so the BACK step and the spinner reset are
        // not split by another request.
        synchronized (this)
        {
            requestFragment(LoginRequestedFragment.BACK, false);
            hideLoginSpinner();
        }
    }

    protected synchronized void requestFragment(LoginRequestedFragment requestedFragment, boolean addToBackstack)
    {
        // need to check if fragment is attached to avoid null pointer exceptions when trying to add a view
        if (isAdded() && requestedFragment != null)
        {
            // Example: from LOGIN_LANDING, an event for LOGIN pushes LOGIN_LANDING. BACK then pops
            // it and shows the landing screen without re-pushing, since addToBackstack is false.
            // The first call from onCreateView pushes nothing, so the null initial request never
            // enters the stack.
            if (addToBackstack)
            {
                mRequestedFragmentsBackstack.add(mCurrentFragmentRequest);
            }

            mCurrentFragmentRequest = requestedFragment;

            switch (requestedFragment)
            {
                case CREATE_ACCOUNT:
                    setUpHeader(R.string.create_account, true);
                    changeFragment(new CreateAccountFragment());
                    disableSwiping();
                    break;

                case LOGIN:
                    setUpHeader(R.string.login, true);
                    changeFragment(new LoginWithEmailFragment());
                    disableSwiping();
                    break;

                case LOGIN_WITH_PREVIOUS_ACCOUNT:
                    setUpHeader(R.string.login, true);
                    changeFragment(new LoginWithPreviousAccountFragment());
                    disableSwiping();
                    break;

                case LOGIN_LANDING:
                    // The landing screen is the root, so reaching it by any path wipes the
                    // history.
                    mRequestedFragmentsBackstack.clear();
                    setUpHeader(R.string.login, false);
                    changeFragment(LoginLandingFragment.newInstance(this));
                    allowSwiping();
                    break;

                case BACK:
                    if (mRequestedFragmentsBackstack.isEmpty())
                    {
                        // Nothing is left to return to, so the whole activity closes.
                        mActivity.finish();
                    }
                    else
                    {
                        // Recursing with addToBackstack false shows the previous screen without
                        // pushing the current one back.
                        requestFragment(mRequestedFragmentsBackstack.pop(), false);
                    }

                    break;
            }

        }
    }

    void disableSwiping()
    {
        if (mBus != null)
        {
            mBus.post(new DisableSwipingEvent());
        }
    }

    void allowSwiping()
    {
        if (mBus != null)
        {
            mBus.post(new AllowSwipingEvent());
        }
    }

    /* Loading spinner */

    public void showLoginSpinner()
    {
        // Sets visibility directly, so callers must be on the UI thread, unlike hideLoginSpinner,
        // which posts its work.
        loggingInSpinner.setVisibility(View.VISIBLE);
    }

    public void hideLoginSpinner()
    {
        // Posted through the activity so it can be called from any thread.
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                loggingInSpinner.setVisibility(View.GONE);
            }
        });
    }

    public boolean isDisplayingLanding()
    {
        // Uses an empty backstack as the sign of the landing screen, since LOGIN_LANDING clears
        // the stack and screens reached by event push onto it.
        return mRequestedFragmentsBackstack.isEmpty();
    }

    /* UI Helpers */

    public void setUpHeader(int titleResource, boolean isVisible)
    {
        mTitle.setText(mContext.getString(titleResource));

        if (isVisible)
        {
            mHeader.setVisibility(View.VISIBLE);
            // setListener(null) drops an end listener left by an earlier fade-out, so that
            // listener cannot hide the header after it has been shown again.
            mHeader.animate().alpha(1).setDuration(200).setListener(null);
        }
        else
        {
            // The header turns INVISIBLE only when the fade ends, so the fade stays visible and
            // the header keeps its space in the layout.
            mHeader.animate().alpha(0).setDuration(200).setListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    mHeader.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {
                }
            });
        }
    }

    /**
     * Each change replaces whatever sits in login_fragment_container. The transaction is not added
     * to the fragment back stack; going back is handled through mRequestedFragmentsBackstack.
     */
    protected synchronized void changeFragment(Fragment newFragment)
    {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // Set enter and exit animations
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);

        // Replace fragment
        transaction.replace(R.id.login_fragment_container, newFragment).commit();
    }

    /* Login logistics */

    public void launchHomeScreen()
    {
        // Finishing right after starting the next activity keeps the login screens out of the
        // task's back history.
        mActivity.startActivity(new Intent(mActivity, LocationPermissionsRequestActivity.class));
        mActivity.finish();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // clear the child fragment manager through reflection once the fragment is detached
        try
        {
            // Reaches Fragment's private mChildFragmentManager field by name and sets it to null
            // after detaching. A missing field or denied access is rethrown as an unchecked
            // exception.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        }
        catch (NoSuchFieldException e)
        {
            throw new RuntimeException(e);
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException(e);
        }
    }

    /* Inner classes */

    public static class DisableSwipingEvent
    {
    }

    /**
     * Carries no data, like DisableSwipingEvent; the type alone is the signal posted by
     * allowSwiping.
     */
    public static class AllowSwipingEvent
    {
    }

    /**
     * Bus event carrying the requested screen; onLoginFragmentRequestChangeEvent handles it, and
     * requestFragment ignores a null request.
     */
    public static class LoginFragmentRequestChangeEvent
    {
        private LoginRequestedFragment loginRequestedFragment;

        public LoginFragmentRequestChangeEvent(LoginRequestedFragment loginRequestedFragment)
        {
            this.loginRequestedFragment = loginRequestedFragment;
        }

        public LoginRequestedFragment getLoginRequestedFragment()
        {
            return loginRequestedFragment;
        }
    }
}
