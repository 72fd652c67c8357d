/*
 * Drives the ride screen's animations and touch handling for a pager of mode pages, the mode
 * increment and decrement buttons, the exercise arrows, the power gradients and the battery
 * readout. The constructor stores the views, sets up listeners and hides everything;
 * animateInRideScreenElements then plays the mode flip, the mode buttons and the battery count-up
 * in that order. Button presses, pager drags and a short press-and-hold on the pager preview
 * neighbouring modes, and page settles report the chosen mode to RideFragment. Each wheel data
 * event feeds performRidingAnimation, which moves the power backgrounds and, in exercise mode, the
 * exercise arrows. Several animations share flags and counters so that arrow animations, the
 * wobble hint and the icon previews do not overlap.
 */
package com.weltatia.mywheel.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.bluetooth.WheelDataServiceCollector;
import com.weltatia.mywheel.service.cloud.data.LocalMode;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.sharedui.common.UiUtils;
import com.weltatia.mywheel.sharedui.progress.RideScreenBatteryLevelView;
import com.weltatia.mywheel.ui.settings.IntContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RideFragmentUIHelper {

    private static final String LOG_TAG = RideFragmentUIHelper.class.getSimpleName();


    /**
     * Duration in milliseconds for the exercise bands to animate out.
     */
    static final long EXERCISE_BANDS_ANIMATE_OUT_DURATION = 200;

    /* Initial view states */

    private static final long INITIAL_ANIMATION_BATTERY_DURATION = 200;


    /* Wobble animation constants */

    private static final long WOBBLE_DELAY = 300;
    /**
     * Milliseconds between repeated wobbles of the current mode icon, after the first waits
     * WOBBLE_DELAY.
     */
    private static final long WOBBLE_PERIOD = 750;

    /* Press-and-hold for view pager constants */

    Runnable mPressAndHoldViewPagerAction;
    /**
     * Created on each pager ACTION_DOWN and used to post, and later remove,
     * mPressAndHoldViewPagerAction.
     */
    Handler mPressAndHoldViewPagerHandler;

    private static final long MODE_LABEL_ANIMATION_DURATION = 150;
    private static final long MODE_BUTTON_ANIMATION_DURATION = 100;

    /**
     * Milliseconds a finger must stay down on the pager before the press-and-hold preview starts;
     * an earlier ACTION_UP or drag removes the posted action.
     */
    private static final long ON_KEY_HOLD_DEBOUNCE_DELAY = 75;


    /* Arrow constants */

    static final long EXERCISE_BACKGROUND_ANIMATION_DURATION = 300;

    /**
     * Positions in mExerciseArrows; they match the order in which the constructor adds the arrows.
     */
    static final int TOP_EXERCISE_ARROW_INDEX = 0;
    static final int MID_EXERCISE_ARROW_INDEX = 1;
    static final int BOT_EXERCISE_ARROW_INDEX = 2;
    static final int BACKGROUND_EXERCISE_ARROW_INDEX = 3;

    /**
     * Counts only the top, middle and bottom arrows, which use the spring end listener; the
     * background arrow is the fourth list entry and is not included.
     */
    private static final int EXERCISE_ARROW_COUNT = 3;


    /* Power and battery status animation constants */

    private static final int WHEEL_POWER_BACKGROUND_HEIGHT = 850;

    /**
     * Durations in milliseconds for the rider power fade and the wheel power slide.
     */
    static final long RIDER_POWER_ANIMATION_DURATION = 600;
    static final long WHEEL_POWER_ANIMATION_DURATION = 900;


    /* STD and Turbo power animation constants */

    private static final float MAX_STANDARD_WHEEL_POWER = 550f;
    /**
     * Motor power at which the wheel power gradient reaches its full height in each mode;
     * getMaximumWheelPowerForMode picks one by mode index.
     */
    private static final float MAX_TURBO_WHEEL_POWER = 600f;

    /**
     * Rider power at which the rider power background reaches full opacity outside exercise mode.
     */
    private static final float RIDER_POWER_FULL = 50f;


    /* Exercise animation constants */

    private static final float MAX_EXERCISE_WHEEL_POWER = 450f;

    /**
     * Rider power that maps to a ratio of 1 for the exercise arrows.
     */
    private static final float RIDER_POWER_FULL_EXERCISE = 150f;


    Context mContext;

    ViewPager mModePager;

    View mRideScreen;

    /**
     * Holds the top, middle, bottom and background arrows in that order, so the index constants
     * address them directly.
     */
    List<SpExerciseArrow> mExerciseArrows;

    View mIncrementModeButton;
    View mDecrementModeButton;

    View mRiderPowerBackground;

    AspectRatioImageView mWheelPowerBackground;

    private RideScreenBatteryLevelView mRideScreenBatteryLevelView;

    private TextView mBatteryPercentTextView;

    /**
     * Last page accepted by onPageSelected; it is compared against each new page to limit moves to
     * one step.
     */
    private int mPreviousPosition;
    Activity mActivity;
    SpModePagerAdapter mModePagerAdapter;

    private GestureDetector mSwipeGestureDetector;
    private boolean mPagerIsDragging = false;
    /**
     * Set once the press-and-hold preview has shown the neighbouring icons, so a pager ACTION_UP
     * knows to restore the label and icons.
     */
    private boolean mLeftAndRightIconsAreShown = false;

    private Timer mWobbleTimer;
    RideFragment mRideFragment;

    /**
     * True while any exercise arrow animation is running, in or out; performExerciseBandsAnimation
     * does nothing while it is set, so spring moves do not fight the enter or exit animations.
     */
    boolean mExerciseArrowsAreAnimatingIn = false;
    /**
     * Records a request to animate the arrows in before their margins are ready;
     * allMarginsAreSetAfterUpdate consumes it.
     */
    boolean mAnimateInExerciseArrowsPending = false;

    private SharedPrefUtils mSharedPrefUtils;

    /**
     * Counts arrow height changes seen by the layout listeners; it reaches EXERCISE_ARROW_COUNT +
     * 1, which is 4, once the margins are considered set.
     */
    int mExerciseArrowMarginsSetCount = 0;

    RideFragmentUIHelper(Context context, Activity activity, Bus bus, RideFragment rideFragment,
                         View rideScreen, ViewPager modePager, SpModePagerAdapter modePagerAdapter,
                         ImageView botExerciseArrow, ImageView midExerciseArrow,
                         ImageView topExerciseArrow, ImageView backgroundExerciseArrow,
                         View incrementModeButton, View decrementModeButton,
                         View riderPowerBackground, AspectRatioImageView wheelPowerBackground,
                         RideScreenBatteryLevelView rideScreenBatteryLevelView,
                         TextView batteryPercentTextView, SharedPrefUtils sharedPrefUtils) {

        mSwipeGestureDetector = new GestureDetector(mContext, mPagerButtonGestureListener);

        this.mContext = context;
        this.mActivity = activity;
        this.mRideFragment = rideFragment;
        this.mSharedPrefUtils = sharedPrefUtils;

        this.mModePager = modePager;
        this.mModePagerAdapter = modePagerAdapter;
        this.mRideScreen = rideScreen;


        // Arrows are added top, mid, bot, background so list positions 0 to 3 match the index
        // constants.
        mExerciseArrows = new ArrayList<>();
        mExerciseArrows.add(new SpExerciseArrow(topExerciseArrow));
        mExerciseArrows.add(new SpExerciseArrow(midExerciseArrow));
        mExerciseArrows.add(new SpExerciseArrow(botExerciseArrow));
        mExerciseArrows.add(new SpExerciseArrow(backgroundExerciseArrow));


        this.mIncrementModeButton = incrementModeButton;
        this.mDecrementModeButton = decrementModeButton;
        this.mRiderPowerBackground = riderPowerBackground;
        this.mWheelPowerBackground = wheelPowerBackground;
        this.mRideScreenBatteryLevelView = rideScreenBatteryLevelView;
        this.mBatteryPercentTextView = batteryPercentTextView;

        if (mWobbleTimer != null) {
            mWobbleTimer.cancel();
        }

        mWobbleTimer = new Timer();

        // The press-and-hold runnable must exist before the pager touch listener can post it.
        initializePressAndHoldViewPagerAction();

        setUpPagerListeners();

        bus.register(this);

        // Registers layout listeners that size each arrow's negative top margin once it is
        // measured.
        this.setUpExerciseArrowMargins();

        // Starts from an empty screen at zero battery so animateInRideScreenElements can reveal
        // and count up from there.
        hideRideScreenElements();
    }


    protected void hideRideScreenElements() {
        // Hides the views of every page in the adapter, not only the current one.
        for (int i = 0; i < mModePagerAdapter.getCount(); i++) {
            ((ModeFragment) mModePagerAdapter.getItem(i)).hideViews();
        }

        mRideScreenBatteryLevelView.setBatteryLevel(0f);

        // Shows zero percent so the later count-up starts from the displayed value.
        mBatteryPercentTextView.setText(mActivity.getString(R.string.percent, 0));

        mDecrementModeButton.setAlpha(0f);
        mIncrementModeButton.setAlpha(0f);
    }


    /**
     * Chains three stages by completion callbacks: the current mode flips in, then the mode
     * buttons fade in, then the battery level and percent count up, and setFlagToFalse is handed
     * to the battery level view to run when its animation ends.
     */
    protected void animateInRideScreenElements(final float batteryPercent,
                                               final Runnable setFlagToFalse) {

        final ModeFragment currentMode = getCurrentMode();

        // A new Timer is needed because cancelWobbleTimer cancels the previous one and sets the
        // field to null.
        mWobbleTimer = new Timer();

        currentMode.setVisibility(View.VISIBLE);
        // The mode name stays invisible during the flip; animateInModeLabel later fades it in when
        // the pager settles.
        currentMode.getModeName().setVisibility(View.INVISIBLE);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentMode.animateFlipIn(new Runnable() {
                    @Override
                    public void run() {
                        animateModeArrowsIn(currentMode, new Runnable() {
                            @Override
                            public void run() {
                                animateBatteryElementsIn(batteryPercent, setFlagToFalse);
                            }
                        });
                    }
                });
            }
        });
    }


    /**
     * Fades in whichever mode buttons apply and runs the continuation once: turbo mode gets no
     * increment button and exercise mode no decrement button. When both buttons animate, each end
     * action calls runOnce, and the counter lets only the first one through.
     */
    private void animateModeArrowsIn(final ModeFragment currentMode, final Runnable runnable) {
        final IntContainer numberOfTimesRunnableCalled = new IntContainer(0);

        final Runnable runOnce = new Runnable() {
            @Override
            public void run() {
                if (numberOfTimesRunnableCalled.getNum() == 0) {
                    numberOfTimesRunnableCalled.increment();
                    runnable.run();
                }
            }
        };

        // Skips the increment button in turbo mode; the decrement button below still animates and
        // ends the chain.
        if (!currentMode.getMode().equals(LocalMode.TURBO_MODE)) {
            animateInIncrementModeButton(runOnce);
        }

        if (!currentMode.getMode().equals(LocalMode.EXERCISE_MODE)) {
            animateInDecrementModeButton(runOnce);
        }
    }


    /**
     * Runs the battery bar and the percent text over the same INITIAL_ANIMATION_BATTERY_DURATION
     * so they finish together; only the bar animation carries the completion runnable.
     */
    private void animateBatteryElementsIn(float batteryPercent, final Runnable runnable) {
        mRideScreenBatteryLevelView.animateBatteryLevelFromZero(batteryPercent,
                INITIAL_ANIMATION_BATTERY_DURATION, runnable);

        // The cast truncates, so 57.9 percent counts up to 57.
        animatePercentUpFromZero((int) batteryPercent);
    }


    /**
     * Starts the repeated wobble hint only while the stored preference says the user has not yet
     * interacted with the mode icon. The task runs on the Timer's thread every WOBBLE_PERIOD after
     * WOBBLE_DELAY, and any exception from scheduling, such as on a cancelled Timer, is logged
     * rather than thrown.
     */
    protected void scheduleWobbleTimer() {
        boolean userDidInteractWithModeIcon = mSharedPrefUtils.userHasInteractedWithModeIcon();
        if (!userDidInteractWithModeIcon) {
            try {
                mWobbleTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        getCurrentMode().animateWobble(mActivity);
                    }
                }, WOBBLE_DELAY, WOBBLE_PERIOD);
            } catch (Exception e) {
                SpLog.e(LOG_TAG, "Timer Exception: " + e);
            }
        }
    }


    /**
     * Stops the wobble hint; passing true also stores that the user has interacted with the mode
     * icon, so later scheduleWobbleTimer calls schedule nothing. Button touches pass false and
     * pager drags pass true.
     */
    protected void cancelWobbleTimer(boolean animationEnded) {
        if (mWobbleTimer != null) {
            try {
                mWobbleTimer.cancel();
                mWobbleTimer = null;
            } catch (Exception e) {
                SpLog.e(LOG_TAG, "Timer exception: " + e);
            }
        }

        if (animationEnded) {
            mSharedPrefUtils.setHasInteractedWithModeIcon(true);
        }
    }


    /**
     * Counts the percent label from 0 up to toPercentage, writing each animated value into the
     * percent_string resource.
     */
    private void animatePercentUpFromZero(int toPercentage) {

        ValueAnimator animator = new ValueAnimator();

        animator.setObjectValues(0, toPercentage);

        animator.setDuration(INITIAL_ANIMATION_BATTERY_DURATION);
        // A null interpolator makes ValueAnimator interpolate linearly, so the count rises at a
        // steady rate.
        animator.setInterpolator(null);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mBatteryPercentTextView.setText(mActivity.getString(R.string.percent_string,
                        String.valueOf(animation.getAnimatedValue())));
            }
        });

        animator.start();
    }


    /**
     * Builds the delayed runnable for press-and-hold on the pager: it hides the pages two steps
     * away on each side, fades out the mode label, shows the neighbouring icons (which fades both
     * mode buttons), shrinks the current mode and marks the icons as shown.
     */
    private void initializePressAndHoldViewPagerAction() {
        this.mPressAndHoldViewPagerAction = new Runnable() {
            @Override
            public void run() {
                ModeFragment currentFarRightFragment =
                        (ModeFragment)mModePagerAdapter.getItem(mModePager.getCurrentItem() + 2);
                ModeFragment currentMode = getCurrentMode();
                ModeFragment currentFarLeftFragment =
                        (ModeFragment)mModePagerAdapter.getItem(mModePager.getCurrentItem() - 2);

                // The null checks skip offsets for which the adapter returns no fragment.
                if (currentFarRightFragment != null) {
                    currentFarRightFragment.hideViews();
                }
                if (currentFarLeftFragment != null) {
                    currentFarLeftFragment.hideViews();
                }

                animateOutModeLabel();

                animateInRightModeIcon();
                animateInLeftModeIcon();

                currentMode.shrink();

                mLeftAndRightIconsAreShown = true;
            }
        };
    }


    /**
     * Removes a pending press-and-hold action if it has not run yet, and shows the pages two steps
     * away again so they reappear after a preview.
     */
    void cancelPressAndHoldViewPagerAction() {
        if (mPressAndHoldViewPagerHandler != null) {
            mPressAndHoldViewPagerHandler.removeCallbacks(mPressAndHoldViewPagerAction);
        }

        ModeFragment currentFarRightFragment =
                (ModeFragment)mModePagerAdapter.getItem(mModePager.getCurrentItem() + 2);
        ModeFragment currentFarLeftFragment =
                (ModeFragment)mModePagerAdapter.getItem(mModePager.getCurrentItem() - 2);

        if (currentFarRightFragment != null) {
            currentFarRightFragment.showViews();
        }
        if (currentFarLeftFragment != null) {
            currentFarLeftFragment.showViews();
        }
    }


    /**
     * Starts the spring in-animations of the three arrows with a shared counter of 3 that clears
     * mExerciseArrowsAreAnimatingIn when the last ends, and slides the background arrow down by
     * its own height over EXERCISE_BACKGROUND_ANIMATION_DURATION.
     */
    void animateInExerciseArrows() {
        final IntContainer animationCount = new IntContainer(EXERCISE_ARROW_COUNT);

        mExerciseArrowsAreAnimatingIn = true;

        mExerciseArrows.get(TOP_EXERCISE_ARROW_INDEX).animateArrowIn(
                getExerciseArrowAnimationEndListener(animationCount));

        mExerciseArrows.get(MID_EXERCISE_ARROW_INDEX).animateArrowIn(
                getExerciseArrowAnimationEndListener(animationCount));

        mExerciseArrows.get(BOT_EXERCISE_ARROW_INDEX).animateArrowIn(
                getExerciseArrowAnimationEndListener(animationCount));

        // Cancels any running background animation first so the new translation replaces it
        // instead of queuing behind it.
        mExerciseArrows.get(BACKGROUND_EXERCISE_ARROW_INDEX).getExerciseArrow().animate().cancel();

        // The background arrow carries a negative top margin equal to its height, so translating
        // it down by that height brings it back into its laid-out place.
        mExerciseArrows.get(BACKGROUND_EXERCISE_ARROW_INDEX).getExerciseArrow().animate()
                .setDuration(EXERCISE_BACKGROUND_ANIMATION_DURATION)
                .translationY((float)mExerciseArrows.get(BACKGROUND_EXERCISE_ARROW_INDEX)
                        .getExerciseArrowHeight()).start();
    }


    /**
     * Returns a listener that decrements the shared counter on every end, canceled or not; when
     * the counter hits 0, for example after three ends from a start of 3, arrows are no longer
     * animating and riding updates can move them again.
     */
    public android.support.animation.DynamicAnimation.OnAnimationEndListener getExerciseArrowAnimationEndListener(final IntContainer animationCount) {
        return new android.support.animation.DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(android.support.animation.DynamicAnimation animation,
                                       boolean canceled,
                                       float settleValue,
                                       float currentVelocity) {
                animationCount.decrement();

                boolean allAnimationsDone = (animationCount.getNum() == 0);

                if (allAnimationsDone) {
                    mExerciseArrowsAreAnimatingIn = false;
                }
            }
        };
    }


    /**
     * Animates all four list entries out, background included, so the counter starts at the list
     * size of 4 rather than EXERCISE_ARROW_COUNT.
     */
    void animateOutExerciseArrows() {
        final IntContainer animationCount = new IntContainer(mExerciseArrows.size());

        // The same flag is used for in and out animations; it blocks performExerciseBandsAnimation
        // until every exit ends.
        mExerciseArrowsAreAnimatingIn = true;

        for (SpExerciseArrow exerciseArrow : mExerciseArrows) {
            exerciseArrow.animateArrowOut(getEndAction(animationCount));
        }
    }


    Runnable getEndAction(final IntContainer animationCount) {
        return new Runnable() {
            @Override
            public void run() {
                animateOutExerciseArrowEndAction(animationCount);
            }
        };
    }


    /**
     * Each arrow's end action decrements the shared counter; the fourth call brings it from 4 to 0
     * and clears the animating flag.
     */
    void animateOutExerciseArrowEndAction(IntContainer animationCount) {
        animationCount.decrement();

        boolean allAnimationsDone = (animationCount.getNum() == 0);

        if (allAnimationsDone) {
            mExerciseArrowsAreAnimatingIn = false;
        }
    }


    private void animateInModeLabel() {
        animateModeLabelToAlpha(1f);
    }

    private void animateOutModeLabel() {
        animateModeLabelToAlpha(0f);
    }


    /**
     * Fades the label of the page at the pager's current item; cancelling first lets a quick press
     * and release replace an in-flight fade instead of finishing it.
     */
    void animateModeLabelToAlpha(float alpha) {
        ModeFragment currentModeFragment =
                (ModeFragment) mModePagerAdapter.getItem(mModePager.getCurrentItem());

        TextView modeName = currentModeFragment.getModeName();

        modeName.animate().cancel();

        modeName.animate().alpha(alpha).setDuration(MODE_LABEL_ANIMATION_DURATION).start();
    }


    /**
     * Shows the next page's icon and fades out the increment button in its place; on the last page
     * no fragment is returned and nothing changes.
     */
    void animateInRightModeIcon() {
        ModeFragment rightModeFragment =
                (ModeFragment)mModePagerAdapter.getItem(mModePager.getCurrentItem() + 1);

        if (rightModeFragment != null) {
            rightModeFragment.animateIconIn();

            animateOutIncrementModeButton();
        }
    }


    /**
     * Reverses animateInRightModeIcon, fading the increment button back in with no end action.
     */
    void animateOutRightModeIcon() {
        ModeFragment rightModeFragment =
                (ModeFragment)mModePagerAdapter.getItem(mModePager.getCurrentItem() + 1);

        if (rightModeFragment != null) {
            rightModeFragment.animateIconOut();

            animateInIncrementModeButton(null);
        }
    }


    /**
     * Mirror of animateInRightModeIcon for the previous page and the decrement button.
     */
    void animateInLeftModeIcon() {
        ModeFragment leftModeFragment =
                (ModeFragment)mModePagerAdapter.getItem(mModePager.getCurrentItem() - 1);

        if (leftModeFragment != null) {
            leftModeFragment.animateIconIn();

            animateOutDecrementModeButton();
        }
    }


    void animateOutLeftModeIcon() {
        ModeFragment leftModeFragment =
                (ModeFragment)mModePagerAdapter.getItem(mModePager.getCurrentItem() - 1);

        if (leftModeFragment != null) {
            leftModeFragment.animateIconOut();

            animateInDecrementModeButton();
        }
    }


    void animateInDecrementModeButton() {
        animateDecrementModeButtonToAlpha(1f);
    }


    void animateOutDecrementModeButton() {
        animateDecrementModeButtonToAlpha(0f);
    }


    /**
     * Fades out the names on both neighbouring pages, skipping any offset with no fragment.
     */
    void animateOutLeftAndRightModeNames() {
        ModeFragment leftModeFragment =
                (ModeFragment)mModePagerAdapter.getItem(mModePager.getCurrentItem() - 1);

        if (leftModeFragment != null) {
            leftModeFragment.animateNameOut();
        }

        ModeFragment rightModeFragment =
                (ModeFragment)mModePagerAdapter.getItem(mModePager.getCurrentItem() + 1);

        if (rightModeFragment != null) {
            rightModeFragment.animateNameOut();
        }
    }


    /**
     * Cancels a running fade so the new target alpha takes over at once.
     */
    void animateDecrementModeButtonToAlpha(float alpha) {
        mDecrementModeButton.animate().cancel();

        mDecrementModeButton.animate().setDuration(MODE_BUTTON_ANIMATION_DURATION)
                .alpha(alpha).start();
    }


    private void animateDecrementModeButtonToAlpha(float alpha, Runnable endAction) {
        mDecrementModeButton.animate().cancel();

        mDecrementModeButton.animate().setDuration(MODE_BUTTON_ANIMATION_DURATION)
                .alpha(alpha).withEndAction(endAction).start();
    }


    /**
     * A null end action selects the overload without withEndAction, so callers that need no
     * callback can pass null.
     */
    private void animateInDecrementModeButton(Runnable endAction) {
        if (endAction == null) {
            animateDecrementModeButtonToAlpha(1f);
        } else {
            animateDecrementModeButtonToAlpha(1f, endAction);
        }
    }


    /**
     * Used with null from animateOutRightModeIcon and with the run-once continuation from
     * animateModeArrowsIn.
     */
    void animateInIncrementModeButton(Runnable endAction) {
        if (endAction == null) {
            animateIncrementModeButtonToAlpha(1f);
        } else {
            animateIncrementModeButtonToAlpha(1f, endAction);
        }
    }


    void animateOutIncrementModeButton() {
        animateIncrementModeButtonToAlpha(0f);
    }


    void animateIncrementModeButtonToAlpha(float alpha) {
        mIncrementModeButton.animate().cancel();

        mIncrementModeButton.animate().setDuration(MODE_BUTTON_ANIMATION_DURATION)
                .alpha(alpha).start();
    }


    private void animateIncrementModeButtonToAlpha(float alpha, Runnable endAction) {
        mIncrementModeButton.animate().cancel();

        mIncrementModeButton.animate().setDuration(MODE_BUTTON_ANIMATION_DURATION)
                .alpha(alpha).withEndAction(endAction).start();
    }


    /**
     * Per wheel data event: rider power drives the rider background opacity, motor power drives
     * the wheel gradient height for the given mode, and in exercise mode rider power also moves
     * the arrows.
     */
    public void performRidingAnimation(WheelDataServiceCollector.WheelData2Event wheelData2Event, LocalMode mode) {

        double riderPower = wheelData2Event.getWheelData2().getRiderPower();
        double motorPower = wheelData2Event.getWheelData2().getMotorPower();

        performRiderPowerAnimation(riderPower);

        performGradientWheelPowerAnimation(motorPower, mode);

        if (mode.equals(LocalMode.EXERCISE_MODE)) {
            performExerciseBandsAnimation(riderPower);
        }
    }


    /**
     * Maps rider power onto arrow positions; for example 75 gives a ratio of 75 / 150 = 0.5. The
     * ratio is not clamped here.
     */
    void performExerciseBandsAnimation(double riderPower) {
        double ratio = riderPower / RIDER_POWER_FULL_EXERCISE;
        /* Arrow 0 is always at the highest point to use it as a marker for how far the other
        * two should go up */

        if (!mExerciseArrowsAreAnimatingIn) {

            float topExerciseArrowHeight =
                    mExerciseArrows.get(TOP_EXERCISE_ARROW_INDEX).getExerciseArrowHeight();

            // The middle arrow is bounded by the top arrow's height, and its returned offset then
            // bounds the bottom arrow, so the three stay stacked in order.
            float midArrowOffset = mExerciseArrows.get(MID_EXERCISE_ARROW_INDEX)
                    .performExerciseAnimation(ratio, topExerciseArrowHeight, topExerciseArrowHeight);

            mExerciseArrows.get(BOT_EXERCISE_ARROW_INDEX)
                    .performExerciseAnimation(ratio, topExerciseArrowHeight, midArrowOffset);
        }
    }


    /**
     * Slides the wheel power gradient up in proportion to motor power over the mode's maximum; for
     * example 275 in a mode with maximum 550 gives half of dpToPx(850). Only the upper bound is
     * capped.
     */
    void performGradientWheelPowerAnimation(double motorPower, LocalMode mode) {
        mRideScreen.measure(0, 0);

        float motorPowerHeight;

        /* the wheel power background is moved up in proportion to the motor power,
        * capped at its full height */
        motorPowerHeight = (float)(UiUtils.dpToPx(WHEEL_POWER_BACKGROUND_HEIGHT)
                * (motorPower / getMaximumWheelPowerForMode(mode)));

        // Turbo at 900 gives 900 / 600 = 1.5 times the full height, which is capped to the full
        // height here.
        if (motorPowerHeight > UiUtils.dpToPx(WHEEL_POWER_BACKGROUND_HEIGHT)) {

            motorPowerHeight = UiUtils.dpToPx(WHEEL_POWER_BACKGROUND_HEIGHT);
        }

        // Negative translation moves the gradient upward.
        mWheelPowerBackground.animate()
                .setDuration(WHEEL_POWER_ANIMATION_DURATION)
                .translationY(-motorPowerHeight)
                .start();
    }


    /**
     * Chooses the full-scale motor power by the mode's index: 0 gives the turbo value, 1 the
     * standard value, 2 the exercise value, and any other index falls back to standard.
     */
    float getMaximumWheelPowerForMode(LocalMode mode) {

        float maximumWheelPower;

        switch (mode.getIndex()) {
            /* List 0th */
            case 0:

                maximumWheelPower = MAX_TURBO_WHEEL_POWER;
                break;

            /* List 1st */
            case 1:

                maximumWheelPower = MAX_STANDARD_WHEEL_POWER;
                break;

            /* List 2nd */
            case 2:

                maximumWheelPower = MAX_EXERCISE_WHEEL_POWER;
                break;

            default:

                maximumWheelPower = MAX_STANDARD_WHEEL_POWER;
        }

        return maximumWheelPower;
    }


    /**
     * Converts rider power into an opacity clamped to 0..1; for example 25 gives 0.5, 80 gives 1.6
     * and is clamped to 1, and negative power gives 0.
     */
    void performRiderPowerAnimation(double riderPower) {

        float ratio = (float)(riderPower / RIDER_POWER_FULL);

        if (ratio < 0) {
            ratio = 0;
        } else if (ratio > 1) {
            ratio = 1;
        }

        mRiderPowerBackground.animate().setDuration(RIDER_POWER_ANIMATION_DURATION)
                .alpha(ratio).start();
    }


    /**
     * Moves the pager one page back with smooth scrolling, never below page 0; from page 0 the
     * computed -1 is raised to 0.
     */
    private void decrementMode() {
        int modePagerLocation = mModePager.getCurrentItem();

        modePagerLocation--;

        if (modePagerLocation <= 0) {
            modePagerLocation = 0;
        }

        mModePager.setCurrentItem(modePagerLocation, true);
    }


    /**
     * Moves the pager one page forward, capped at the last page; with 5 pages, item 4 gives 5 and
     * is cut back to 4.
     */
    private void incrementMode() {
        int modePagerCount = mModePager.getCurrentItem() + 1;

        if (modePagerCount >= mModePagerAdapter.getCount() - 1) {

            modePagerCount = mModePagerAdapter.getCount() - 1;
        }

        mModePager.setCurrentItem(modePagerCount, true);
    }


    /**
     * Attaches a global layout listener to every arrow; whenever an arrow's measured height
     * differs from the stored one, it stores the new height and sets a top margin of minus that
     * height so the arrow sits just above its laid-out place.
     */
    void setUpExerciseArrowMargins() {

        for (final SpExerciseArrow spExerciseArrow : mExerciseArrows) {
            spExerciseArrow.setExerciseArrowGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            ImageView currentExerciseArrow = spExerciseArrow.getExerciseArrow();

                            int previousHeight = spExerciseArrow.getExerciseArrowHeight();

                            int currentHeight = currentExerciseArrow.getMeasuredHeight();

                            // Only a change in height rewrites the margin, which keeps the
                            // setLayoutParams call from causing further updates once heights are
                            // stable.
                            if (currentHeight != previousHeight) {
                                spExerciseArrow.setExerciseArrowHeight(currentHeight);

                                RelativeLayout.LayoutParams rlParams =
                                        (RelativeLayout.LayoutParams)currentExerciseArrow.getLayoutParams();

                                rlParams.setMargins(0, -currentHeight, 0, 0);
                                currentExerciseArrow.setLayoutParams(rlParams);

                                // Every height change counts toward the total, and the listeners
                                // are removed once four changes have been seen.
                                boolean allMarginsAreSet = allMarginsAreSetAfterUpdate();

                                if (allMarginsAreSet) {
                                    removeGlobalLayoutListeners();
                                }
                            }
                        }
                    }
            );
        }
    }


    /**
     * Arrows are made visible only after their negative margins are applied, so they never appear
     * at their pre-margin positions.
     */
    void removeGlobalLayoutListeners() {
        for (SpExerciseArrow spExerciseArrow : mExerciseArrows) {
            spExerciseArrow.setVisibility(View.VISIBLE);
            spExerciseArrow.removeOnGlobalLayoutListener();
        }
    }


    /**
     * Increments the shared count and, once it reaches 4, reports the margins as set and runs any
     * pending arrow entry that arrived earlier, clearing the pending flag so it runs once.
     */
    boolean allMarginsAreSetAfterUpdate() {

        boolean allMarginsAreSet = false;

        mExerciseArrowMarginsSetCount++;

        if (mExerciseArrowMarginsSetCount >= EXERCISE_ARROW_COUNT + 1) {

            /* If both the rider has arrived on the ride screen and the exercise arrows have
            * a margin top, then let's animate them in. */
            if (mAnimateInExerciseArrowsPending) {

                animateInExerciseArrows();

                mAnimateInExerciseArrowsPending = false;
            }
            allMarginsAreSet = true;

        }
        return allMarginsAreSet;
    }


    /**
     * Wires the two mode buttons, the page change callbacks and the pager's touch listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setUpPagerListeners() {
        // ACTION_DOWN previews the next mode (hides the page two steps right, shows the right
        // icon, fades the decrement button and label, shrinks the current mode) and ACTION_UP
        // commits by moving the pager one page forward. Returning true for ACTION_DOWN keeps the
        // following events, including ACTION_UP, coming to this listener.
        mIncrementModeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ModeFragment currentFarRightFragment =
                        ((ModeFragment)mModePagerAdapter.getItem(mModePager.getCurrentItem() + 2));

                ModeFragment currentMode = getCurrentMode();

                // Any touch stops the wobble hint without recording interaction, since false is
                // passed.
                cancelWobbleTimer(false);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (currentFarRightFragment != null) {
                            currentFarRightFragment.hideViews();
                        }

                        animateInRightModeIcon();

                        animateOutDecrementModeButton();

                        animateOutModeLabel();

                        currentMode.shrink();
                        return true;

                    case MotionEvent.ACTION_UP:
                        v.performClick();

                        incrementMode();
                        return true;
                }
                return false;
            }
        });

        // Mirror of the increment listener: previews the previous mode on ACTION_DOWN and moves
        // one page back on ACTION_UP.
        mDecrementModeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ModeFragment currentMode = getCurrentMode();

                ModeFragment currentFarLeftFragment =
                        ((ModeFragment)mModePagerAdapter.getItem(mModePager.getCurrentItem() - 2));

                cancelWobbleTimer(false);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (currentFarLeftFragment != null) {
                            currentFarLeftFragment.hideViews();
                        }

                        animateInLeftModeIcon();

                        animateOutIncrementModeButton();

                        animateOutModeLabel();

                        currentMode.shrink();
                        return true;

                    case MotionEvent.ACTION_UP:
                        v.performClick();

                        decrementMode();
                        return true;
                }

                return false;
            }
        });

        mModePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }


            @Override
            public void onPageSelected(int position) {
                // A selection more than one page from mPreviousPosition is turned into a single
                // step toward it; for example going from 1 to 3 sets page 2, and setCurrentItem
                // then fires onPageSelected again for that page.
                if (Math.abs(mPreviousPosition - position) > 1) {

                    if (position > mPreviousPosition) {
                        mModePager.setCurrentItem(mPreviousPosition + 1);
                    } else if (position < mPreviousPosition) {
                        mModePager.setCurrentItem(mPreviousPosition - 1);
                    }

                } else {
                    // Page 0 hides the decrement button and brings in the exercise arrows; page 4
                    // hides the increment button; every other page shows both buttons and sends
                    // the arrows out.
                    mPreviousPosition = position;

                    switch (position) {
                        case 0:
                            mDecrementModeButton.setVisibility(View.INVISIBLE);

                            animateInExerciseArrows();

                            break;
                        case 4:
                            animateOutExerciseArrows();

                            mIncrementModeButton.setVisibility(View.INVISIBLE);

                            animateOutExerciseArrows();

                            break;

                        default:
                            mIncrementModeButton.setVisibility(View.VISIBLE);
                            mDecrementModeButton.setVisibility(View.VISIBLE);

                            animateOutExerciseArrows();
                    }

                    // Restores the selected page's views and icon scale, then reports its mode to
                    // the fragment.
                    ModeFragment currentModeFragment =
                            (ModeFragment) mModePagerAdapter.getItem(position);

                    currentModeFragment.showViews();
                    currentModeFragment.getModeIcon().setScaleX(1f);
                    currentModeFragment.getModeIcon().setScaleY(1f);

                    LocalMode localMode = currentModeFragment.getMode();

                    mRideFragment.selectMode(localMode);
                }
            }


            // State 1 is ViewPager's dragging state and state 0 its idle state.
            @Override
            public void onPageScrollStateChanged(int state) {

                /* dragging */
                if (state == 1) {
                    // A drag fades both buttons and the label, cancels any pending press-and-hold
                    // and stops the wobble hint while recording interaction.
                    mPagerIsDragging = true;

                    animateOutDecrementModeButton();
                    animateOutIncrementModeButton();

                    animateOutModeLabel();

                    cancelPressAndHoldViewPagerAction();
                    cancelWobbleTimer(true);
                }

                /* idle */
                if (state == 0) {
                    // On settle the current mode grows back, neighbouring icons and names fade
                    // out, which also restores the mode buttons, and the label fades in.
                    mPagerIsDragging = false;

                    ModeFragment currentMode = getCurrentMode();
                    currentMode.grow();

                    animateOutLeftModeIcon();
                    animateOutLeftAndRightModeNames();
                    animateOutRightModeIcon();

                    currentMode.onSettle();
                    animateInModeLabel();
                }
            }
        });

        mModePager.setOnTouchListener(mModeViewPagerTouchListener);
    }


    /**
     * ACTION_DOWN posts the press-and-hold action after ON_KEY_HOLD_DEBOUNCE_DELAY and then falls
     * through to the ACTION_MOVE break. ACTION_UP removes a pending action and, if the pager is
     * not being dragged and the preview was shown, restores the label, icons and size.
     */
    private View.OnTouchListener mModeViewPagerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ModeFragment currentMode = getCurrentMode();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mPressAndHoldViewPagerHandler = new Handler();
                    mPressAndHoldViewPagerHandler.postDelayed(mPressAndHoldViewPagerAction, ON_KEY_HOLD_DEBOUNCE_DELAY);

                case MotionEvent.ACTION_MOVE:
                    break;

                case MotionEvent.ACTION_UP:
                    cancelPressAndHoldViewPagerAction();

                    v.performClick();

                    if (!mPagerIsDragging) {
                        if (mLeftAndRightIconsAreShown) {
                            animateInModeLabel();
                            animateOutRightModeIcon();
                            animateOutLeftModeIcon();

                            currentMode.grow();
                        }
                    }
            }
            // The gesture listener's callbacks all return false, so the pager's own touch handling
            // keeps receiving the events.
            return mSwipeGestureDetector.onTouchEvent(event);
        }
    };


    private GestureDetector.OnGestureListener mPagerButtonGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };


    public int getExerciseArrowMarginsSetCount() {
        return mExerciseArrowMarginsSetCount;
    }


    /**
     * When set before the four margin updates are counted, allMarginsAreSetAfterUpdate runs the
     * arrow entry once the margins are ready.
     */
    public void setAnimateInExerciseArrowsPending(boolean value) {
        mAnimateInExerciseArrowsPending = value;
    }


    /**
     * Needs to match the pager's starting page, since onPageSelected measures each step from this
     * value.
     */
    public void setPreviousPosition(int previousPosition) {
        mPreviousPosition = previousPosition;
    }


    /**
     * Casts the adapter's page at the pager's current item to ModeFragment.
     */
    private ModeFragment getCurrentMode() {
        return (ModeFragment)mModePagerAdapter.getItem(mModePager.getCurrentItem());
    }
}
