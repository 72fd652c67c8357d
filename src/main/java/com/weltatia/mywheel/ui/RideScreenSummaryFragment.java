/*
 * Shows a ride summary panel that slides down from above its laid-out position when a bus event
 * asks for it, and slides back up when asked to hide. After the first layout, setGlobalLayout
 * gives the root view a negative top margin equal to its measured height. showSummary fills the
 * distance, minutes and calorie fields from the trip record manager and springs the view down, and
 * hideSummary animates its translation back to zero. The finish button ends the trip, locks and
 * disconnects the wheel, may show a survey to beta users, counts the ride and leaves the screen.
 * Dependencies are injected in onCreate, before the bus registration that needs them.
 */
package com.weltatia.mywheel.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.animation.SpringAnimation;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.instabug.library.Instabug;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.bluetooth.SpDeviceCommunicationManager;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.data.trips.TripRecordManager;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.service.cloud.models.shared.UserUtils;
import com.weltatia.mywheel.sharedui.common.UiUtils;

import javax.inject.Inject;

public class RideScreenSummaryFragment extends Fragment {

    private final String LOG_TAG = getClass().getSimpleName();

    /**
     * Instabug survey keys, chosen in onFinishButton by the stored ride count.
     */
    public static final String FIRST_RIDE_SURVEY_KEY = "tuOmSwcLcd1NSgANWgARsA";
    public static final String FIFTH_RIDE_SURVEY_KEY = "Cf0dLUoNvHhYlfmHCkGj3Q";
    public static final String TENTH_RIDE_SURVEY_KEY = "Kr9gcrOkpsh8wiuPc6UMfg";

    /**
     * Length of the hide animation in milliseconds; the three constants below tune the spring used
     * to show the panel.
     */
    private static final long ANIMATION_DURATION = 400;
    private static final float DAMPENING_RATIO = 0.8f;
    private static final float STIFFNESS = 400f;
    private static final float START_VELOCITY = 0f;

    @Bind(R.id.ride_summary_distance) public TextView mDistance;
    @Bind(R.id.ride_summary_minutes) public TextView mMinutes;
    @Bind(R.id.ride_summary_calories) public TextView mCalories;
    @Bind(R.id.ride_summary_units) public TextView mUnitsText;

    @Inject public TripRecordManager mTripRecordManager;
    @Inject public com.squareup.otto.Bus mBus;

    @Inject public SpUserManager mSpUserManager;
    @Inject public SpDeviceCommunicationManager mSpDeviceCommunicationManager;
    @Inject public SharedPrefUtils mSharedPrefUtils;
    @Inject public Context mContext;
    @Inject public SpDeviceConnectionManager mSpDeviceConnectionManager;

    private View mRideSummaryView;

    private User.Units mUserUnits;

    /**
     * Last measured height of the summary view. It starts at 0, so the first nonzero measurement
     * is applied, and it is also the distance the show spring moves the view down.
     */
    private int mRideSummaryHeight = 0;
    /**
     * Kept from onCreateView so that onFinishButton can call onBackPressed.
     */
    public Activity mActivity;

    /**
     * Delivered by the Otto bus only while this fragment is registered, between onCreate and
     * onDestroy; mShouldShow selects show or hide.
     */
    @Subscribe
    public void onRequestSummaryScreenEvent(RideFragment.RequestSummaryScreenEvent event) {
        SpLog.i(LOG_TAG, "Summary screen request event: " + event.mShouldShow);
        if (event.mShouldShow) {
            showSummary();
        } else {
            hideSummary();
        }
    }

    @OnClick(R.id.ride_summary_finish_button)
    public void onFinishButton() {
        hideSummary();
        mTripRecordManager.forceEndCurrentTrip();
        mSpDeviceCommunicationManager.lockWheelThenDisconnect();

        // show survey for NOT released release (beta)
        int numRides = mSharedPrefUtils.getNumberOfRides();
        // The ride count is read before the increment, so it counts the rides finished before this
        // one. 0 to 4 picks the first survey key, 5 to 9 the fifth and 10 or more the tenth; a
        // stored 7 shows the fifth-ride survey and then stores 8.
        if (UserUtils.userIsInGroupForKey(mSpUserManager.getCurrentUser(), "BETA_GROUP_FLAG_KEY", mSharedPrefUtils))
        {
            if (numRides < 5) {
                Instabug.showSurvey(FIRST_RIDE_SURVEY_KEY);
            } else if (numRides < 10) {
                Instabug.showSurvey(FIFTH_RIDE_SURVEY_KEY);
            } else {
                Instabug.showSurvey(TENTH_RIDE_SURVEY_KEY);
            }
        }

        // The count goes up whether or not a survey was shown.
        numRides += 1;
        mSharedPrefUtils.setNumberOfRides(numRides);

        // Leaves the ride screen through the activity captured in onCreateView.
        mActivity.onBackPressed();
    }

    public RideScreenSummaryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        ((CoreServiceActivity)getActivity()).getSpDaggerComponent().inject(this);
        // Registration has to follow injection, because mBus is only set by inject; it is undone
        // in onDestroy, so no events reach a destroyed fragment.
        mBus.register(this);
    }

    @Override
    public void onDestroy() {
        mBus.unregister(this);

        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRideSummaryView = inflater.inflate(R.layout.fragment_ride_screen_summary, container, false);
        // Replaces the injected Context with the inflater's; setUnits then uses this one to load
        // the unit strings.
        mContext = inflater.getContext();
        mActivity = getActivity();
        // Binding has to come before setGlobalLayout and the setters, because they read the bound
        // fields and mRideSummaryView.
        ButterKnife.bind(this, mRideSummaryView);

        setGlobalLayout();
        return mRideSummaryView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Units are refreshed on every resume, so a change made elsewhere shows up on return; with
        // no current user, the previous units stay.
        if (mSpUserManager.getCurrentUser() != null) {
            setUnits(mSpUserManager.getCurrentUser().getUnits());
        }
    }

    void setGlobalLayout() {
        // Make sure to do this after it's been measured
        mRideSummaryView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    @SuppressWarnings("deprecation")
                    public void onGlobalLayout() {
                        int goalHeight = mRideSummaryView.getMeasuredHeight();
                        // The listener removes itself only once a height different from the stored
                        // one arrives. A pass that measures 0, the initial value, returns early
                        // and keeps the listener for the next layout.
                        if (goalHeight == mRideSummaryHeight) {
                            return ;
                        }
                        mRideSummaryHeight = goalHeight;
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mRideSummaryView.getLayoutParams();
                        // A top margin of minus the height places the whole panel above its normal
                        // spot; for a 300 px view the margin becomes -300.
                        params.setMargins(0, -mRideSummaryHeight, 0, 0);
                        mRideSummaryView.setLayoutParams(params);
                        mRideSummaryView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    void showSummary() {
        // get the values!
        updateValues();

        // set visibility
        mRideSummaryView.setVisibility(View.VISIBLE);

        // set animation
        final SpringAnimation animation =
                new SpringAnimation(mRideSummaryView, android.support.animation.DynamicAnimation.TRANSLATION_Y, mRideSummaryHeight - UiUtils.dpToPx(10));
        // The spring moves translationY to the height minus 10dp, so together with the negative
        // margin the net offset is minus dpToPx(10). With a 300 px height and 30 px for 10dp, it
        // targets 270.
        final SpringAnimation springAnimation =  animation;
        springAnimation.getSpring().setDampingRatio(DAMPENING_RATIO);
        springAnimation.getSpring().setStiffness(STIFFNESS);
        springAnimation.setStartVelocity(START_VELOCITY);
        springAnimation.start();
    }

    /**
     * Reads the odometer, duration and calories from the trip record manager each time the panel
     * is shown; each setter posts its update to the UI thread.
     */
    private void updateValues() {
        setDistance(mTripRecordManager.getTripOdometer());
        setTime(mTripRecordManager.getTripDuration());
        setCalories(mTripRecordManager.getCalories());
    }

    /**
     * Translating back to zero returns the panel to its margin-hidden spot; its visibility is left
     * VISIBLE.
     */
    void hideSummary() {
        // set animation
        mRideSummaryView.animate()
                .translationY(0f)
                .setDuration(ANIMATION_DURATION)
                .setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator())
                .start();
    }

    /**
     * A null value is ignored and keeps the previous units. mUserUnits is stored before the switch
     * for later use by setDistance, and a value matched by neither case leaves the label
     * unchanged.
     */
    protected void setUnits (final User.Units units) {
        if (units != null) {
            mUserUnits = units;
            switch (mUserUnits) {
                case METRIC:
                    mUnitsText.setText(mContext.getString(R.string.kilometers_abbrev));
                    break;
                case IMPERIAL:
                    mUnitsText.setText(mContext.getString(R.string.miles_abbrev));
                    break;
            }
        }
    }

    /**
     * Needs the fragment to be attached, since getActivity supplies the UI thread. The distance is
     * rounded to two places before being converted for mUserUnits, which stays null until setUnits
     * receives a value.
     */
    protected void setDistance (final Double distance) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            @SuppressLint("SetTextI18n")
            public void run() {
                mDistance.setText(UiUtils.getConvertedDistance(UiUtils.roundDoubleToTwoPlaces(distance), mUserUnits));
            }
        });
    }

    /**
     * Shows the duration as a plain integer, with no formatting or unit conversion.
     */
    protected void setTime(final int time) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            @SuppressLint("SetTextI18n")
            public void run() {
                mMinutes.setText(Integer.toString(time));
            }
        });
    }

    protected void setCalories(final int cal) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            @SuppressLint("SetTextI18n")
            public void run() {
                mCalories.setText(Integer.toString(cal));
            }
        });
    }

}
