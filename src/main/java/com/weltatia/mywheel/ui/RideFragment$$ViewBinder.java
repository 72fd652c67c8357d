/*
 * Connects the ride screen layout to RideFragment. bind() looks up each view by id in source,
 * casts it to its field's type and stores it on the target. The exit view also gets a click
 * listener that calls onExitClick. unbind() clears every field that bind() set.
 */
package com.weltatia.mywheel.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltatia.mywheel.R;
import com.weltatia.mywheel.sharedui.common.SpClickToggleRelativeLayout;
import com.weltatia.mywheel.sharedui.progress.RideScreenBatteryLevelView;

/**
 * T lets the same binder fill a RideFragment subclass, since only fields declared on RideFragment
 * are touched.
 */
public class RideFragment$$ViewBinder<T extends RideFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with an error that quotes the description string when the id
   * is missing. So the layout given as source must contain all seventeen ids, or binding stops at
   * the first missing one.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.speed, "field 'mSpeedTextView'");
    target.mSpeedTextView = (TextView) finder.castView(view, R.id.speed, "field 'mSpeedTextView'");
    view = (View) finder.findRequiredView(source, R.id.speed_units, "field 'mSpeedUnits'");
    target.mSpeedUnits = (TextView) finder.castView(view, R.id.speed_units, "field 'mSpeedUnits'");
    view = (View) finder.findRequiredView(source, R.id.battery_percent, "field 'mBatteryPercent'");
    target.mBatteryPercent = (TextView) finder.castView(view, R.id.battery_percent, "field 'mBatteryPercent'");
    view = (View) finder.findRequiredView(source, R.id.increment_mode, "field 'mIncrementModeButton'");
    // mIncrementModeButton is declared as a plain View, so no castView check is needed; the same
    // holds for the other View-typed fields.
    target.mIncrementModeButton = view;
    view = (View) finder.findRequiredView(source, R.id.decrement_mode, "field 'mDecrementModeButton'");
    target.mDecrementModeButton = view;
    view = (View) finder.findRequiredView(source, R.id.battery_bar, "field 'mRideScreenBatteryLevelView'");
    target.mRideScreenBatteryLevelView = (RideScreenBatteryLevelView) finder.castView(view, R.id.battery_bar, "field 'mRideScreenBatteryLevelView'");
    view = (View) finder.findRequiredView(source, R.id.rider_power_background, "field 'mRiderPowerBackground'");
    target.mRiderPowerBackground = view;
    view = (View) finder.findRequiredView(source, R.id.wheel_power_background, "field 'mWheelPowerBackground'");
    target.mWheelPowerBackground = (AspectRatioImageView) finder.castView(view, R.id.wheel_power_background, "field 'mWheelPowerBackground'");
    view = (View) finder.findRequiredView(source, R.id.mode_pager, "field 'mModePager'");
    target.mModePager = (ViewPager) finder.castView(view, R.id.mode_pager, "field 'mModePager'");
    view = (View) finder.findRequiredView(source, R.id.bottom_exercise_arrow, "field 'mBottomExerciseArrow'");
    target.mBottomExerciseArrow = (ImageView) finder.castView(view, R.id.bottom_exercise_arrow, "field 'mBottomExerciseArrow'");
    view = (View) finder.findRequiredView(source, R.id.exercise_red_background, "field 'mExerciseArrowRedBackground'");
    target.mExerciseArrowRedBackground = (ImageView) finder.castView(view, R.id.exercise_red_background, "field 'mExerciseArrowRedBackground'");
    view = (View) finder.findRequiredView(source, R.id.middle_exercise_arrow, "field 'mMiddleExerciseArrow'");
    target.mMiddleExerciseArrow = (ImageView) finder.castView(view, R.id.middle_exercise_arrow, "field 'mMiddleExerciseArrow'");
    view = (View) finder.findRequiredView(source, R.id.top_exercise_arrow, "field 'mTopExerciseArrow'");
    target.mTopExerciseArrow = (ImageView) finder.castView(view, R.id.top_exercise_arrow, "field 'mTopExerciseArrow'");
    view = (View) finder.findRequiredView(source, R.id.ride_screen, "field 'mRideScreen'");
    target.mRideScreen = view;
    // The description names both the field and the click method, so a missing view is reported
    // against both uses.
    view = (View) finder.findRequiredView(source, R.id.ride_fragment_exit, "field 'mExitButton' and method 'onExitClick'");
    target.mExitButton = (TextView) finder.castView(view, R.id.ride_fragment_exit, "field 'mExitButton'");
    // DebouncingOnClickListener drops a second click that arrives before its reset, so a quick
    // double tap calls onExitClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onExitClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.ride_screen_title, "field 'mTitleText'");
    target.mTitleText = (TextView) finder.castView(view, R.id.ride_screen_title, "field 'mTitleText'");
    view = (View) finder.findRequiredView(source, R.id.mode_switcher, "field 'mModeSwitcher'");
    target.mModeSwitcher = (SpClickToggleRelativeLayout) finder.castView(view, R.id.mode_switcher, "field 'mModeSwitcher'");
  }

  /**
   * Nulls the same fields that bind() assigned, in the same order. A field added to bind() needs a
   * matching line here or the fragment keeps a reference to the old view. The exit button's click
   * listener is left on the view.
   */
  @Override public void unbind(T target) {
    target.mSpeedTextView = null;
    target.mSpeedUnits = null;
    target.mBatteryPercent = null;
    target.mIncrementModeButton = null;
    target.mDecrementModeButton = null;
    target.mRideScreenBatteryLevelView = null;
    target.mRiderPowerBackground = null;
    target.mWheelPowerBackground = null;
    target.mModePager = null;
    target.mBottomExerciseArrow = null;
    target.mExerciseArrowRedBackground = null;
    target.mMiddleExerciseArrow = null;
    target.mTopExerciseArrow = null;
    target.mRideScreen = null;
    target.mExitButton = null;
    target.mTitleText = null;
    target.mModeSwitcher = null;
  }
}
