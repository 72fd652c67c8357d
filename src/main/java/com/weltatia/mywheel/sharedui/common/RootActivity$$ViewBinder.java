/*
 * Connects RootActivity's view fields to the views of its inflated layout and wires the wheel
 * button's click to onWheelClick, using ButterKnife's Finder. bind looks up each view by id, casts
 * it to the field's type where the field needs one, and stores it on the target. unbind sets the
 * same twelve fields back to null. bind must run after the layout exists, because every lookup is
 * required.
 */
package com.weltatia.mywheel.sharedui.common;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.sharedui.progress.ConnectionBarBatteryLevelView;

/** Binds the views and the wheel button click listener of RootActivity. */
public class RootActivity$$ViewBinder<T extends RootActivity> implements ButterKnife.ViewBinder<T> {

  /** Performs findViewById() calls to assign variables. */
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // view is reused for each lookup. The description string passed with each id names the field
    // in the error findRequiredView and castView raise when that view is missing or has the wrong
    // type.
    View view;
    view = finder.findRequiredView(source, R.id.wheel_button_text, "field 'mWheelButtonText'");
    target.mWheelButtonText = (TextView) finder.castView(view, R.id.wheel_button_text, "field 'mWheelButtonText'");
    view = finder.findRequiredView(source, R.id.bottom_navigation, "field 'mBottomNav'");
    target.mBottomNav = (AHBottomNavigation) finder.castView(view, R.id.bottom_navigation, "field 'mBottomNav'");
    view = finder.findRequiredView(source, R.id.bottom_navigation_container, "field 'mBottomNavContainer'");
    // A plain View field needs no cast, so the found view is stored as it is.
    target.mBottomNavContainer = view;
    // This one view backs both a field and a click handler, and the description names both for the
    // error message.
    view = finder.findRequiredView(source, R.id.main_circular_nav_button, "field 'mWheelButton' and method 'onWheelClick'");
    target.mWheelButton = (ImageButton) finder.castView(view, R.id.main_circular_nav_button, "field 'mWheelButton'");
    // The listener goes on view, the same object stored in mWheelButton. DebouncingOnClickListener
    // ignores further clicks that arrive in quick succession before it re-enables.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onWheelClick();
        }
      });
    view = finder.findRequiredView(source, R.id.wheel_button_container, "field 'mWheelButtonContainer'");
    target.mWheelButtonContainer = view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mSpPager'");
    target.mSpPager = (SpViewPager) finder.castView(view, R.id.pager, "field 'mSpPager'");
    view = finder.findRequiredView(source, R.id.connection_tab, "field 'mConnectionTab'");
    target.mConnectionTab = view;
    view = finder.findRequiredView(source, R.id.connection_tab_status, "field 'mConnectionTabStatus'");
    target.mConnectionTabStatus = (TextView) finder.castView(view, R.id.connection_tab_status, "field 'mConnectionTabStatus'");
    view = finder.findRequiredView(source, R.id.connection_tab_battery_container, "field 'mBatteryContainer'");
    target.mBatteryContainer = view;
    view = finder.findRequiredView(source, R.id.connected_small_tab_wheel_name, "field 'mConnectedSmallTabWheelName'");
    target.mConnectedSmallTabWheelName = (TextView) finder.castView(view, R.id.connected_small_tab_wheel_name, "field 'mConnectedSmallTabWheelName'");
    view = finder.findRequiredView(source, R.id.connected_small_tab_battery_level, "field 'mBatteryLevelView'");
    target.mBatteryLevelView = (ConnectionBarBatteryLevelView) finder.castView(view, R.id.connected_small_tab_battery_level, "field 'mBatteryLevelView'");
    view = finder.findRequiredView(source, R.id.connected_small_tab_battery_level_text, "field 'mBatteryLevelText'");
    target.mBatteryLevelText = (TextView) finder.castView(view, R.id.connected_small_tab_battery_level_text, "field 'mBatteryLevelText'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the references lets the views be released along with the layout. The click listener
    // is not removed here; it stays attached to the button view itself.
    target.mWheelButtonText = null;
    target.mBottomNav = null;
    target.mBottomNavContainer = null;
    target.mWheelButton = null;
    target.mWheelButtonContainer = null;
    target.mSpPager = null;
    target.mConnectionTab = null;
    target.mConnectionTabStatus = null;
    target.mBatteryContainer = null;
    target.mConnectedSmallTabWheelName = null;
    target.mBatteryLevelView = null;
    target.mBatteryLevelText = null;
  }
}
