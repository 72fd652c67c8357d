/*
 * Binds a SpPartnerLocatorActivity by first running RootActivity's binding and then routing taps
 * on the circular nav button to onWheelButtonPress.
 */
package com.weltatia.mywheel.ui.settings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltatia.mywheel.R;
import com.weltatia.mywheel.sharedui.common.RootActivity$$ViewBinder;

public class SpPartnerLocatorActivity$$ViewBinder<T extends SpPartnerLocatorActivity> extends RootActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The base bindings come first, so that every RootActivity view field is set before this class
    // adds its listener.
    super.bind(finder, target, source);

    View view;
    view = (View) finder.findRequiredView(source, R.id.main_circular_nav_button, "method 'onWheelButtonPress'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onWheelButtonPress();
      }
    });
  }

  /**
   * Only the base class has view fields to clear, since this class binds just a click listener.
   */
  @Override public void unbind(final T target) {
    super.unbind(target);

  }
}
