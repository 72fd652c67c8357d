/*
 * Hosts the profile and settings area and swaps the screen shown in its settings container
 * according to RequestedFragment values. Requests come from newInstance arguments, direct calls,
 * or ChangeSettingsFragmentEvent posts on the bus, which may also carry the wheel and fault
 * category that later screens are built from. requestFragment records the previous request on
 * mRequestedFragmentsBackstack, remembers the new one and hands a fresh fragment to
 * changeFragment. BACK requests and the hardware back key walk that stack backwards. Once it is
 * empty, BackPressedFromProfileEvent is posted so code outside this fragment can leave the area.
 */
package com.weltatia.mywheel.ui.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.cloud.models.wheel.Wheel;
import com.weltatia.mywheel.sharedui.common.RootActivity;
import com.weltatia.mywheel.ui.login.SpBackStack;

import java.lang.reflect.Field;

import javax.inject.Inject;

public class ProfilePresenter extends ProfileRootFragment {

    /**
     * Bus message asking for a screen; wheel and faultCategory are optional, and when either is
     * null the last value received stays in use.
     */
    public static class ChangeSettingsFragmentEvent {
        public Wheel wheel;
        Integer faultCategory;
        final RequestedFragment requestedFragment;

        public ChangeSettingsFragmentEvent(final RequestedFragment requestedFragment) {
            this.requestedFragment = requestedFragment;
        }
    }

    /**
     * Empty marker posted when back is pressed with no profile screen left to return to.
     */
    public static class BackPressedFromProfileEvent { }

    private static final String ARG_KEY_REQUESTED_FRAG = "ARG_KEY_REQUESTED_FRAG";

    enum RequestedFragment {
        BACK, PROFILE_LANDING, SETTINGS, YOU,
        YOUR_WHEELS, WHEEL, YOUR_WHEEL_GUEST_ACCESS, HELP, FAULT_LIST, FAULT_DETAILS,
        INSTALL_GUIDE, WELTATIA, OTA_UPDATE, YOUR_WHEEL_E_BRAKING
    }

    /**
     * The screen most recently requested; this is what gets pushed onto the stack when the next
     * request asks to be stacked.
     */
    private RequestedFragment mCurrentFragmentRequest = RequestedFragment.PROFILE_LANDING;

    protected View mRootView;
    protected Wheel mCurrentWheel;
    protected Integer mFaultCategory;
    /**
     * Earlier requests to return to on back; replaced with an empty stack by
     * changeToProfileLandingScreen.
     */
    protected SpBackStack<RequestedFragment> mRequestedFragmentsBackstack = new SpBackStack<>();

    @Inject
    public Bus mBus;

    public ProfilePresenter() {
    }

    /**
     * Cleared by the first changeFragment, so only the very first screen appears without a fade.
     */
    private boolean mIsFirstLoad = true;
    /**
     * Intializes the presenter with a particular requested screen
     * @param requestedFragment the screen we'd like to have open
     * @return the instance of this fragment
     */
    public static ProfilePresenter newInstance(final RequestedFragment requestedFragment) {
        // The request travels in the arguments bundle and is read back in onCreateView.
        final ProfilePresenter profileFragment = new ProfilePresenter();
        final Bundle args = new Bundle();
        args.putSerializable(ARG_KEY_REQUESTED_FRAG, requestedFragment);
        profileFragment.setArguments(args);
        return profileFragment;
    }

    @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                                                        final Bundle savedInstanceState) {
        // super.onCreateView is not called, so the parent's view binding and its mHandler and
        // mContext setup do not run for this fragment.
        mRootView = inflater.inflate(R.layout.fragment_settings2, container, false);
        final Bundle args = getArguments();
        // With arguments, the requested screen is shown and PROFILE_LANDING, the initial current
        // request, is stacked beneath it so back leads to the landing screen; without arguments
        // the landing screen is shown with nothing stacked.
        if (args != null) {
            requestFragment((RequestedFragment) args.getSerializable(ARG_KEY_REQUESTED_FRAG));
        } else {
            requestFragment(RequestedFragment.PROFILE_LANDING, false);
        }
        return mRootView;
    }

    @Override public void onCreate(final Bundle savedInstanceState) {
        // ProfileRootFragment.onCreate already runs the activity component's inject on this
        // object, and the line below runs it a second time.
        super.onCreate(savedInstanceState);
        ((CoreServiceActivity) getActivity()).getSpDaggerComponent().inject(this);
    }

    public void changeToProfileLandingScreen() {
        // Dropping the old stack means back from the landing screen posts
        // BackPressedFromProfileEvent instead of returning to earlier screens. Removing the key
        // listener leaves the hardware back key unhandled here until updateUiOnServiceConnected
        // runs again.
        mRequestedFragmentsBackstack = new SpBackStack<>();
        requestFragment(RequestedFragment.PROFILE_LANDING, false);
        if (mRootView != null) {
            mRootView.setOnKeyListener(null);
        }
    }

    /**
     * The single-argument form always stacks the current request first.
     */
    protected  synchronized void requestFragment(final RequestedFragment requestedFragment) {
        requestFragment(requestedFragment, true);
    }

    @Subscribe
    public void onSettingsFragmentRequested(final ChangeSettingsFragmentEvent requestEvent) {
        if (null != requestEvent.wheel) {
            mCurrentWheel = requestEvent.wheel;
        }
        if (null != requestEvent.faultCategory) {
            mFaultCategory = requestEvent.faultCategory;
        }
        // Also receives the BACK requests posted by ProfileRootFragment.onBackPressed from the
        // child screens.
        requestFragment(requestEvent.requestedFragment);
    }

    protected synchronized void requestFragment(final RequestedFragment requestedFragment,
                                                                          final boolean addToBackStack) {
        // Requests arriving while the fragment is not attached are dropped, with no change to the
        // stack or the current request.
        if (isAdded()) {
            if (addToBackStack) {
                mRequestedFragmentsBackstack.add(mCurrentFragmentRequest);
            }
            mCurrentFragmentRequest = requestedFragment;
            // Values with no case, such as INSTALL_GUIDE, still update the stack and the current
            // request but leave the shown screen unchanged.
            switch (requestedFragment) {
                case BACK:
                    // The single-argument call has just stacked the screen being left, so this pop
                    // discards it and the next pop yields the screen to return to. With pop taking
                    // the newest entry, a stack of [PROFILE_LANDING] with SETTINGS current becomes
                    // [PROFILE_LANDING, SETTINGS]. SETTINGS is then popped, and PROFILE_LANDING is
                    // popped and shown, leaving the stack empty.
                    mRequestedFragmentsBackstack.pop();
                    if (mRequestedFragmentsBackstack.isEmpty()) {
                        onBack();
                    } else {
                        requestFragment(mRequestedFragmentsBackstack.pop(), false);
                    }
                    break;

                case PROFILE_LANDING:
                    changeFragment(new ProfileLandingFragment());
                    break;
                case SETTINGS:
                    changeFragment(new ProfileSettingsFragment());
                    break;
                case YOUR_WHEELS:
                    changeFragment(new ProfileWheelFragment());
                    break;
                case WHEEL:
                    changeFragment(getWheelFragment());
                    break;
                case HELP:
                    changeFragment(new SettingsHelpFragment());
                    break;
                case YOU:
                    changeFragment(new SettingsYouFragment());
                    break;
                case YOUR_WHEEL_GUEST_ACCESS:
                    changeFragment(getWheelAccessFragment());
                    break;
                case YOUR_WHEEL_E_BRAKING:
                    changeFragment(getSettingsElectronicBrakingFragment());
                    break;
                case WELTATIA:
                    changeFragment(new SettingsWheelDiagnostics());
                    break;
                case FAULT_LIST:
                    changeFragment(new SettingsFaultsFragment());
                    break;
                case FAULT_DETAILS:
                    changeFragment(getFaultListFragment());
                    break;
                case OTA_UPDATE:
                    changeFragment(getUpdateFragment());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uses replace on the host fragment manager without addToBackStack, so the old screen is
     * removed and only mRequestedFragmentsBackstack remembers it. This method shares one monitor
     * with requestFragment and the back-key listener.
     */
    protected synchronized void changeFragment(final Fragment newFrag) {
        final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        if (!mIsFirstLoad) {
            // Fades in the entering screen and fades out the leaving one; the two zeros mean no
            // pop animations.
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, 0, 0);
        }
        mIsFirstLoad = false;

        fragmentTransaction.replace(R.id.settings_fragment_container, newFrag).commit();
    }

    public void updateUiOnServiceConnected() {
        if (mRootView != null) {
            // The root view must be focusable in touch mode and hold focus for its key listener to
            // receive the back key.
            mRootView.setFocusableInTouchMode(true);
            mRootView.requestFocus();
            mRootView.setOnKeyListener(new View.OnKeyListener() {
                @Override public boolean onKey(final View arg0, final int keyCode, final KeyEvent event) {
                    boolean handled = false;
                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                        // ACTION_DOWN is consumed without acting and navigation happens on the
                        // following key event, so one press moves back one screen.
                        if (event.getAction() != KeyEvent.ACTION_DOWN) {
                            synchronized (ProfilePresenter.this) {
                                // Unlike a BACK request, nothing is stacked first, so a single pop
                                // gives the screen to show. With [PROFILE_LANDING] stacked and
                                // SETTINGS shown, one press shows PROFILE_LANDING and empties the
                                // stack, and the next press posts BackPressedFromProfileEvent.
                                if (mRequestedFragmentsBackstack.isEmpty()) {
                                    onBack();
                                } else {
                                    requestFragment(mRequestedFragmentsBackstack.pop(), false);
                                }
                                handled = true;
                            }
                        } else {
                            handled = true;
                        }
                    }
                    return handled;
                }
            });
        }
    }

    @Subscribe
    public void onSoftkeyboardUpdate(final RootActivity.SoftKeyboardUpdateEvent softKeyboardUpdateEvent) {
        // Only a change from up to down reinstalls focus and the key listener; any other report
        // just records the state.
        if (!softKeyboardUpdateEvent.isKeyboardUp()) {
            if (keyboardUp) {
                updateUiOnServiceConnected();
            }
            keyboardUp = false;
        } else {
            keyboardUp = true;
        }
    }

    /**
     * Last soft keyboard state reported on the bus; starts as down.
     */
    protected boolean keyboardUp = false;

    private void onBack() {
        mBus.post(new BackPressedFromProfileEvent());
    }

    /**
     * mCurrentWheel is whatever the latest event carried, or null if none did. The same holds for
     * mFaultCategory in the builders below, and the user comes from the injected SpUserManager.
     */
    protected YourWheelSettingsFragment getWheelFragment() {
        return YourWheelSettingsFragment.newInstance(mCurrentWheel,
                                                                        mSpUserManager.getCurrentUser());
    }

    protected SettingsUpdateFragment getUpdateFragment() {
        return SettingsUpdateFragment.newInstance(mCurrentWheel);
    }

    protected SettingsElectronicBrakingFragment getSettingsElectronicBrakingFragment() {
        return SettingsElectronicBrakingFragment.newInstance();
    }

    protected SettingsWheelAccessFragment getWheelAccessFragment() {
        return SettingsWheelAccessFragment.newInstance(mCurrentWheel);
    }

    protected SettingsFaultListFragment getFaultListFragment() {
        return SettingsFaultListFragment.newInstance(mFaultCategory);
    }

    @Override public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private child fragment manager field by reflection. If
            // the field is absent or cannot be written, detaching fails with a RuntimeException
            // wrapping the cause.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (final NoSuchFieldException ex) {
            throw new RuntimeException(ex);
        } catch (final IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }
}
