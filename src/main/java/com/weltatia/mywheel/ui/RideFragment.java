/*
 * Runs the ride screen: it subscribes to bus events for user, access level, wheel speed,
 * calibration, battery, mode requests, trips, faults, hazards and connection state, and turns them
 * into view updates or into finishing the host activity. onCreate injects the dependencies, and
 * onCreateView binds the views and builds the WheelSetupHandler and RideFragmentUIHelper that most
 * later calls go through. A five-page mode pager shows the modes, and a mode's page is 4 minus its
 * index. Mode changes are throttled so that at most one reaches ModeSelector per
 * MODE_CHANGE_DELAY, and the newest request made in between is kept as pending. Battery updates
 * reach the views only after animateElementsIn has run and its animation has released the battery
 * lock.
 */
package com.weltatia.mywheel.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.FaultScreenActivity;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider;
import com.weltatia.mywheel.service.bluetooth.WheelAuthManager;
import com.weltatia.mywheel.service.bluetooth.WheelDataServiceCollector;
import com.weltatia.mywheel.service.bluetooth.WheelFaultHandler;
import com.weltatia.mywheel.service.bluetooth.WheelHazardHandler;
import com.weltatia.mywheel.service.bluetooth.models.WheelAccessLevel;
import com.weltatia.mywheel.service.bluetooth.models.WheelBatteryData;
import com.weltatia.mywheel.service.cloud.data.LocalMode;
import com.weltatia.mywheel.service.cloud.data.ModeSelector;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.data.trips.TripRecordManager;
import com.weltatia.mywheel.service.cloud.data.trips.TripUtils;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.service.cloud.thirdparty.SegmentUtils;
import com.weltatia.mywheel.sharedui.common.ConnectionFragment;
import com.weltatia.mywheel.sharedui.common.RootFragment;
import com.weltatia.mywheel.sharedui.common.SpClickToggleRelativeLayout;
import com.weltatia.mywheel.sharedui.common.UiUtils;
import com.weltatia.mywheel.sharedui.progress.ProgressView;
import com.weltatia.mywheel.sharedui.progress.RideScreenBatteryLevelView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class RideFragment extends RootFragment {

    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    private final String LOG_TAG = this.getClass().getSimpleName();

    /**
     * A speed at or above this value sets mIsCurrentlyOverSpeed, which blocks exitRideScreen.
     */
    public static final double SPEED_THRESHOLD = 8.04672;

    @Bind(R.id.speed)
    public TextView mSpeedTextView;

    @Bind(R.id.speed_units)
    public TextView mSpeedUnits;

    @Bind(R.id.battery_percent)
    public TextView mBatteryPercent;

    @Bind(R.id.increment_mode)
    public View mIncrementModeButton;

    @Bind(R.id.decrement_mode)
    public View mDecrementModeButton;

    @Bind(R.id.battery_bar)
    public RideScreenBatteryLevelView mRideScreenBatteryLevelView;

    @Bind(R.id.rider_power_background)
    public View mRiderPowerBackground;

    @Bind(R.id.wheel_power_background)
    public AspectRatioImageView mWheelPowerBackground;

    @Bind(R.id.mode_pager)
    public ViewPager mModePager;

    @Bind(R.id.bottom_exercise_arrow)
    public ImageView mBottomExerciseArrow;

    @Bind(R.id.exercise_red_background)
    public ImageView mExerciseArrowRedBackground;

    @Bind(R.id.middle_exercise_arrow)
    public ImageView mMiddleExerciseArrow;

    @Bind(R.id.top_exercise_arrow)
    public ImageView mTopExerciseArrow;

    @Bind(R.id.ride_screen)
    public View mRideScreen;

    @Bind(R.id.ride_fragment_exit)
    public TextView mExitButton;

    @Bind(R.id.ride_screen_title)
    public TextView mTitleText;

    @Bind(R.id.mode_switcher)
    public SpClickToggleRelativeLayout mModeSwitcher;

    @Inject
    public WheelFaultHandler mWheelFaultHandler;

    @Inject
    public WheelHazardHandler mWheelHazardHandler;

    @Inject
    public SharedPrefUtils mSharedPrefUtils;

    @Inject
    public WheelAuthManager mWheelAuthManager;

    @Inject
    public ModeSelector mModeSelector;

    @Inject
    public ProgressView mProgressView;

    @Inject
    public TripRecordManager mTripRecordManager;

    @Inject
    public SpDeviceManagerProvider mSpDeviceManagerProvider;

    /**
     * Recomputed on every WheelData1 event and read only by exitRideScreen.
     */
    boolean mIsCurrentlyOverSpeed = false;

    //region Views & Adapter
    public Context mContext;
    protected User mCurrentUser;

    //endregion

    //region Speed, Staging and Mode
    LocalMode mPendingMode = null;
    /**
     * Mode last sent to ModeSelector, or set by setModes or onStart; onTripStarted and
     * onModeChangeRequest compare against it.
     */
    LocalMode mCurrentMode = null;

    /**
     * False for MODE_CHANGE_DELAY milliseconds after each accepted selection.
     */
    boolean mCanChangeModes = true;
    public static final int MODE_CHANGE_DELAY = 200;
    RideFragmentUIHelper mRideFragmentUIHelper;

    /**
     * True while elements are hidden or animating in; setBatteryCharge ignores updates while it is
     * set.
     */
    boolean mBatteryAnimationLocked = false;
    /**
     * -1 until a battery event arrives or animateElementsIn stores a percent.
     */
    float mLastKnownBatteryPercent = -1;
    public WheelSetupHandler mWheelSetupHandler;
    protected User.Units mUserUnits;
    /**
     * Set once animateElementsIn() has run; battery events before that only record
     * mLastKnownBatteryPercent.
     */
    protected boolean mElementsAnimatedIn = false;
    /**
     * Tracks the last summary request, so onWheelData1Update posts only when the wanted state
     * changes.
     */
    boolean mSummaryIsVisible;

    //endregion

    public static RideFragment newInstance() { return new RideFragment(); }

    @OnClick(R.id.ride_fragment_exit) public void onExitClick() {
        exitRideScreen();
    }

    /**
     * While the wheel is at or above SPEED_THRESHOLD, the exit request is silently ignored.
     */
    public void exitRideScreen(){
        if (!mIsCurrentlyOverSpeed){
            mActivity.finish();
        }
    }

    @Subscribe
    public void onUserChange(SpUserManager.NewUserEvent event) {
        // mCurrentUser takes the event value even when it is null, but units and modes keep their
        // previous values in that case.
        mCurrentUser = event.getUser();
        if (event.getUser() != null){
            //If we have user data use it
            mUserUnits = event.getUser().getUnits();
            // setModes resets mCurrentMode to the last used mode, or to standard, and moves the
            // pager there.
            setModes();
            updateUnitText();
        }
    }

    @Subscribe
    public void onAccessLevelChange(final WheelAuthManager.AccessLevelEvent event) {
        // Any level other than UNAUTHORIZED moves the pager to the last used mode, or standard.
        // Unlike setModes, this leaves mCurrentMode unchanged.
        if (event.getAccessLevel() != WheelAccessLevel.UNAUTHORIZED){
            setInitialMode(mModeSelector.getLastUsedMode() != null
                           ? mModeSelector.getLastUsedMode()
                           : LocalMode.STANDARD_MODE);

            // The check also records this MAC address, so it must run only once per event.
            if (shouldPromptForAutoConnect(event.getMacAddress())){

                AlertDialog.Builder builder = createDialogBuilderWrapper();
                builder.setTitle(event.getName());
                builder.setMessage(mContext.getString(R.string.set_auto_connect_wheel_prompt, event.getName()));
                builder.setPositiveButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Yes hands the wheel to ConnectionFragment through the bus. No does
                        // nothing, and the address is already recorded, so the prompt will not
                        // return.
                        postUserSetDefaultWheelFromPromptEvent(event.getName(), event.getMacAddress());
                    }
                });
                builder.setNegativeButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        }
    }

    /**
     * True means the prompt should be shown. Each MAC address is recorded on its first true result, so a wheel is prompted at most once. A null prompted list always gives
     * true, even when an auto-connect wheel is stored.
     */
    public boolean shouldPromptForAutoConnect(String macAddress) {

        boolean shouldPromptUserForAutoConnect = false;

        List<String> alreadyPromptedMacAddresses = mSharedPrefUtils.getListOfPromptedMacAddress();
        // Cases: a null list gives true. A list that holds the address gives false. Otherwise the
        // result is true only when no auto-connect wheel is stored under
        // PREF_KEY_AUTOCONNECT_WHEEL.
        if (alreadyPromptedMacAddresses == null || (!alreadyPromptedMacAddresses.contains(macAddress) && mSharedPrefUtils
                                                            .getString("PREF_KEY_AUTOCONNECT_WHEEL", "")
                                                            .equals(""))) {

            //we don't have a default wheel, nor have we prompted for this wheel already
            //prompt and set that we have prompted for this specific wheel
            shouldPromptUserForAutoConnect = true;

            mSharedPrefUtils.addPromptedForDefaultWheelForMacAddress(macAddress);
        }

        return shouldPromptUserForAutoConnect;
    }

    /**
     * Builds the dialog on the host activity with the app's alert theme; onAccessLevelChange gets
     * every builder from here.
     */
    AlertDialog.Builder createDialogBuilderWrapper(){
        return new AlertDialog.Builder(getActivity(), R.style.sp_alert_dialog_theme);
    }

    void postUserSetDefaultWheelFromPromptEvent(final String name, final String macAddress){
        mBus.post(new ConnectionFragment.UserSetDefaultWheelFromPromptEvent(name, macAddress));
    }

    @Subscribe
    public void onUserUpdate(SpUserManager.UserPropertyChangedEvent event) {
        // Unlike onUserChange, this has no null check on the user.
        mUserUnits = event.getUser().getUnits();
        updateUnitText();
    }

    @Subscribe
    public void onWheelData1Update(WheelDataServiceCollector.WheelData1Event event) {

        // Bus events can arrive while the fragment is detached; the views and activity are then
        // unusable, so the event is dropped.
        if (!isAdded()) return;

        final double speed = event.getWheelData1().getSpeed();
        // Updated before anything else, so the exit guard reflects the newest reading.
        mIsCurrentlyOverSpeed = (speed >= SPEED_THRESHOLD);

        // Only during a trip: a positive speed hides the summary and a zero or negative speed
        // shows it. For speeds 3, 0, 0, 2, a show request is posted at the first 0 and a hide
        // request at 2.
        if (mTripRecordManager.isTripInProgress()){
            if (speed > 0){
                if (mSummaryIsVisible){
                    handleSummaryRequest(false);
                }
            } else {
                if (!mSummaryIsVisible){
                    handleSummaryRequest(true);
                }
            }
        }

        // The speed is converted for mUserUnits and then rounded half up, so a converted 12.5
        // shows as 13.
        long speedAsRoundedLong = Math.round(TripUtils.getConvertedDistanceKmToMiles(speed, mUserUnits));
        mSpeedTextView.setText(String.valueOf(speedAsRoundedLong));
    }

    void handleSummaryRequest(final boolean shouldShow) {

        // The flag and the bus post happen on the calling thread; only the color change is moved
        // to the UI thread.
        mSummaryIsVisible = shouldShow;
        mBus.post(new RequestSummaryScreenEvent(shouldShow));

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toggleSummary(shouldShow);
            }
        });
    }

    void toggleSummary(boolean shouldShow) {

        // Showing the summary turns the exit and title text grey_85, and hiding it turns them
        // grey_02.
        if (shouldShow){
            setTopTextColor(mContext.getResources().getColor(R.color.grey_85));
        } else {
            setTopTextColor(mContext.getResources().getColor(R.color.grey_02));
        }
    }

    @Subscribe
    public void onWheelConnectionStateChange(SpDeviceConnectionManager.WheelUiConnectionStateEvent event){

        // Only DISCONNECTED is acted on. onWheelConnectionStateEvent also receives this event
        // type, so a disconnect both finishes the activity and hides progress.
        switch (event.getState()){
            case DISCONNECTED:
                onWheelDisconnected();
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onWheelData2Update(final WheelDataServiceCollector.WheelData2Event event) {

        if (!isAdded()) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each event sends the calibration offset to the setup handler, then drives the
                // riding animation for the current mode.
                mWheelSetupHandler.onCalibrationVoltageRead(event.getWheelData2().getCalibrationOffset());
                mRideFragmentUIHelper.performRidingAnimation(event, mCurrentMode);
            }
        });


    }


    @Subscribe
    public void onWheelBatteryDataUpdate(final WheelDataServiceCollector.WheelBatteryDataEvent event) {

        if (!isAdded()) return;

        WheelBatteryData batteryData = event.getWheelBatteryData();
        // The charge is scaled by 100, so 0.42 becomes 42 before UiUtils rescales it for display.
        double batteryChargePercent = 100 * batteryData.getBatteryCharge();
        double visibleBatteryChargePercent = UiUtils.scaleBatteryPercentage(batteryChargePercent);

        final double wheelPower = batteryData.getBatteryPower();

        mLastKnownBatteryPercent = (float) visibleBatteryChargePercent;

        //negative battery power means the wheel is charging
        if (mElementsAnimatedIn) {
            // A negative battery power is passed as the charging flag.
            setBatteryCharge(visibleBatteryChargePercent, wheelPower < 0);
        }
    }

    @Subscribe
    public void onModeChangeRequest(final ModeSelector.ModeChangeRequestEvent event){

        if (!isAdded()) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The pager moves only when the requested mode differs. A mode with index 1 lands
                // on page 3, the fourth fragment in getModeFragmentsList.
                if (!event.getMode().equals(mCurrentMode)){
                    SpLog.i(RideFragment.class.getSimpleName(), "Resending mode: " + Arrays.toString(event.getMode().getData()));
                    mModePager.setCurrentItem(4 - event.getMode().getIndex());
                }
            }
        });
    }

    @Subscribe
    public void onWheelConnectionStateEvent(SpDeviceConnectionManager.WheelUiConnectionStateEvent event) {

        switch (event.getState()) {
            case DISCONNECTED:
                // Hides any progress overlay that is still showing when the wheel drops.
                mProgressView.hideProgress();
                break;
        }
    }

    @Subscribe
    public void onTripStarted(TripRecordManager.TripStartedEvent event){

        // mCurrentMode is non-null after onStart, which sets it to standard when it was null.
        SegmentUtils.tagEvent("Trip started in " + mCurrentMode.getName(), mContext);
        SpLog.d(LOG_TAG, "Trip started");
    }

    @Subscribe
    public void onTripEndedEvent(TripRecordManager.TripEndedEvent event) {

        SpLog.d(LOG_TAG, "Trip ended");

        // Ending a trip closes the ride screen's activity.
        mActivity.finish();
    }

    @Subscribe
    public void onWheelUiHazard(WheelHazardHandler.WheelUiHazardEvent event) {

        // Acts only when the handler holds at least one hazard. The fault screen is started before
        // this activity finishes.
        if(!mWheelHazardHandler.getHazardMap().isEmpty()){

            openFaultScreen();

            mActivity.finish();

        }
    }

    @Subscribe
    public void onWheelUiFaultEvent(WheelFaultHandler.WheelUiFaultEvent event) {

        // Same rule as onWheelUiHazard, using the fault map.
        if(!mWheelFaultHandler.getFaultMap().isEmpty()){

           openFaultScreen();

            mActivity.finish();
        }
    }

    private void openFaultScreen(){
        final Intent intent = new Intent(mActivity, FaultScreenActivity.class);
        mActivity.startActivity(intent);
    }

    //region helper methods
    //when connection is lost, close the ride screen
    protected void onWheelDisconnected() {
        // Finishing needs the attached activity, so a detached fragment ignores the disconnect.
        if (isAdded()) {
            mActivity.finish();
        }
    }

    protected void updateUnitText() {
        if (isAdded()) {
            // The unit label is always set on the UI thread, whatever thread delivered the user
            // event.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSpeedUnits.setText(UiUtils.getStringForSpeedUnitsForRideScreen(mUserUnits, mContext));
                }
            });
        }
    }



    protected void setModes() {
        // Falls back to STANDARD_MODE when no mode was used before.
        mCurrentMode = mModeSelector.getLastUsedMode() != null
                       ? mModeSelector.getLastUsedMode()
                       : LocalMode.STANDARD_MODE;

        setInitialMode(mCurrentMode);
    }



    //endregion

    ///////////////////////////////
    ///// Life cycle Methods //////
    ///////////////////////////////
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached here so that finish, getString and starting the fault screen work without calling
        // getActivity each time.
        mActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((CoreServiceActivity) getActivity()).getSpDaggerComponent().inject(this);
        // Posted once on each creation, before any view exists.
        mBus.post(new RideScreenShownEvent());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_ride, container, false);
        // Keeps the display on for as long as the ride view is attached.
        rootView.setKeepScreenOn(true);
        mContext = inflater.getContext();
        // Must run before any bound field is used below.
        ButterKnife.bind(this, rootView);

        mWheelSetupHandler = new WheelSetupHandler(mBus, mWheelAuthManager, mModeSelector, mActivity, rootView);

        // The bar starts empty until animateElementsIn gives it a real level.
        mRideScreenBatteryLevelView.setBatteryLevel(0);
        SpModePagerAdapter spModePagerAdapter = new SpModePagerAdapter(getActivity().getSupportFragmentManager(),
                                                                       getModeFragmentsList(inflater, container, savedInstanceState));

        mModePager.setAdapter(spModePagerAdapter);

        // The helper must exist before hideRideScreenElements runs below and before onStart calls
        // setInitialMode.
        mRideFragmentUIHelper = new RideFragmentUIHelper(mContext, getActivity(), mBus, this,
                                                         mRideScreen, mModePager, spModePagerAdapter,
                                                         mBottomExerciseArrow, mMiddleExerciseArrow, mTopExerciseArrow, mExerciseArrowRedBackground,
                                                         mIncrementModeButton, mDecrementModeButton, mRiderPowerBackground, mWheelPowerBackground,
                                                         mRideScreenBatteryLevelView, mBatteryPercent, mSharedPrefUtils);


        // Keeps the other four pages alive, so all five modes stay built on either side.
        mModePager.setOffscreenPageLimit(5-1);

        //region Calculate the pager margin
        //negative margin of 45% of the screen width so neighbouring modes overlap the centered one
        final DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidthPixels = metrics.widthPixels;
        float deviceDensity = Resources.getSystem().getDisplayMetrics().density;
        // Example: 1080 px at density 3 gives 360 dp, so the margin is -162 dp, converted back to
        // pixels. Density comes from the system resources, not the activity's display.
        double screenWidthInDp = screenWidthPixels / deviceDensity;

        mModePager.setPageMargin(UiUtils.dpToPx((int) (0.0 - screenWidthInDp * 0.45)));

        //endregion
        mModePager.setPageTransformer(true, new ModePageTransformer());

        // Starts hidden, with the battery lock held, until animateElementsIn is called.
        hideRideScreenElements();

        rootView.setClickable(false);

        return rootView;
    }

    @Override
    public synchronized void onStart() {
        super.onStart();
        // The first start only picks standard without moving the pager; later starts move the
        // pager back to the stored mode.
        if (mCurrentMode == null){
            mCurrentMode = LocalMode.STANDARD_MODE;
        } else {
            setInitialMode(mCurrentMode);
        }
    }

    @Override
    public synchronized void onStop() {
        // Hiding sets the battery lock again; the wobble timer is cancelled so it cannot fire
        // while the screen is stopped.
        hideRideScreenElements();

        mRideFragmentUIHelper.cancelWobbleTimer(false);
        super.onStop();
    }

    ////////////////////////////////////
    //// Hide/Show of UI Elements //////
    ////////////////////////////////////

    protected void hideRideScreenElements() {

        mBatteryAnimationLocked = true;
        mRideFragmentUIHelper.hideRideScreenElements();
    }

    public void animateElementsIn() {

        // Reads the collector's latest battery data; with none yet, the bar animates to 0.
        WheelBatteryData batteryData = mSpDeviceManagerProvider.getWheelDataServiceCollector().getWheelBatteryData();

        float percent = batteryData != null
                       ? (float) UiUtils.scaleBatteryPercentage(batteryData.getBatteryCharge() * 100)
                       : 0;

        animateElementsIn(percent);


        // Set right after the animation starts, so battery events already reach setBatteryCharge,
        // but they are ignored until the lock is released.
        mElementsAnimatedIn = true;
    }

    protected void animateElementsIn(float batteryPercent) {
        mLastKnownBatteryPercent = batteryPercent;
        // Battery updates and mode-switch touches stay off until the helper's completion callback
        // runs.
        mBatteryAnimationLocked = true;

        mModeSwitcher.setAllowTouchEvents(false);
        mRideFragmentUIHelper.animateInRideScreenElements(batteryPercent, new Runnable() {
            @Override
            public void run() {
                mBatteryAnimationLocked = false;
                mModeSwitcher.setAllowTouchEvents(true);

                // The wobble timer is scheduled only once the elements are fully in.
                mRideFragmentUIHelper.scheduleWobbleTimer();
            }
        });
    }

    private List<ModeFragment> getModeFragmentsList(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        // Each view is created by calling onCreateView directly before paging. The order added
        // below fixes the pages: exercise 0, off 1, eco 2, standard 3, turbo 4.
        final ModeFragment exerciseModeFragment = ModeFragment.newInstance(LocalMode.EXERCISE_MODE.getName());
        exerciseModeFragment.onCreateView(inflater, container, bundle);

        final ModeFragment offModeFragment = ModeFragment.newInstance(LocalMode.OFF_MODE.getName());
        offModeFragment.onCreateView(inflater, container, bundle);

        final ModeFragment ecoModeFragment = ModeFragment.newInstance(LocalMode.ECO_MODE.getName());
        ecoModeFragment.onCreateView(inflater, container, bundle);

        final ModeFragment standardModeFragment = ModeFragment.newInstance(LocalMode.STANDARD_MODE.getName());
        standardModeFragment.onCreateView(inflater, container, bundle);

        final ModeFragment turboModeFragment = ModeFragment.newInstance(LocalMode.TURBO_MODE.getName());
        turboModeFragment.onCreateView(inflater, container, bundle);

        ArrayList<ModeFragment> modeFragmentArrayList = new ArrayList<>();
        modeFragmentArrayList.add(exerciseModeFragment);
        modeFragmentArrayList.add(offModeFragment);
        modeFragmentArrayList.add(ecoModeFragment);
        modeFragmentArrayList.add(standardModeFragment);
        modeFragmentArrayList.add(turboModeFragment);

        return modeFragmentArrayList;
    }

    void setInitialMode(LocalMode currentMode) {

        // pager positions run in reverse order of the mode index
        int currentPosition = 4 - currentMode.getIndex();

        switch(currentPosition){
            case 0:

                // The exercise arrows animate only once the helper's margin-set count has reached
                // 6; before that they are flagged pending.
                if (mRideFragmentUIHelper.getExerciseArrowMarginsSetCount() >= 6) {
                    mRideFragmentUIHelper.animateInExerciseArrows();
                } else {
                    mRideFragmentUIHelper.setAnimateInExerciseArrowsPending(true);
                }
                // On the first page the decrement button animates out; on the last page the
                // increment button does.
                mRideFragmentUIHelper.animateOutDecrementModeButton();
                break;
            case 4:
                mRideFragmentUIHelper.animateOutIncrementModeButton();
                break;
        }

        // The helper records the position before the pager scrolls there smoothly.
        mRideFragmentUIHelper.setPreviousPosition(currentPosition);
        mModePager.setCurrentItem(currentPosition, true);
    }

    void selectMode(LocalMode mode) {

        // Example: choosing eco and then standard within 200 ms sends eco at once and keeps
        // standard pending; the delayed runnable then selects standard.
        if (mCanChangeModes && (mModeSelector != null) && (mode != null)) {
            mCanChangeModes = false;
            mCurrentMode = mode;
            mPendingMode = null;

            mModeSelector.selectMode(mCurrentMode);
            postDelayedModeChange();
        } else {
            String modeName = "Unknown - Mode is Null";
            if(mode != null){
                modeName= mode.getName();
            }
            SpLog.d(RideFragment.class.getSimpleName(), "Set Pending Mode to " + modeName);
            // A null mode is also stored here, which clears any earlier pending mode.
            mPendingMode = mode;
        }
    }

    void postDelayedModeChange(){
        // The Handler binds to the looper of the calling thread, so selectMode must run on a
        // thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCanChangeModes = true;
                // A pending mode equal to the current one is dropped but left in mPendingMode
                // until the next accepted selection clears it.
                if (!mCurrentMode.equals(mPendingMode) && mPendingMode != null) {
                    SpLog.i(RideFragment.class.getSimpleName(), "Delayed Mode Change");
                    selectMode(mPendingMode);
                }
            }
        }, MODE_CHANGE_DELAY);
    }

    protected void setTopTextColor(int color) {
        mExitButton.setTextColor(color);
        mTitleText.setTextColor(color);
    }

    public void setBatteryCharge(double percentage, boolean isCharging){
        // The label rounds up: 42.1 is shown as 43 through R.string.percent.
        if (!mBatteryAnimationLocked) {
            mRideScreenBatteryLevelView.animateBatteryLevel((float) percentage, isCharging);

            mBatteryPercent.setText(mActivity.getString(R.string.percent, (int) Math.ceil(percentage)));
        }
    }

    ////////////////////////////////////
    /// Child fragment manager reset ///
    ////////////////////////////////////
    @Override
    public void onDetach() {
        super.onDetach();

        // clear the support fragment's child fragment manager through reflection
        try {
            // Reaches the support Fragment's private field by reflection; if the field is missing
            // or cannot be accessed, detaching throws a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    ///////////////////////////////
    ///// BUS CLASSES /////////////
    ///////////////////////////////

    public static class RideScreenShownEvent { }

    /**
     * Posted by handleSummaryRequest; mShouldShow is true when the summary should be shown.
     */
    public static class RequestSummaryScreenEvent {
        public final boolean mShouldShow;
        RequestSummaryScreenEvent(boolean shouldShow) {mShouldShow = shouldShow;}
    }
}
