/*
 * Wires the activity's circular wheel button to onWheelClick after the parent binder has bound its
 * own views; unbind only passes on to the parent, since this binder holds nothing extra.
 */
package com.weltatia.mywheel.ui.trips;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltatia.mywheel.R;
import com.weltatia.mywheel.sharedui.common.RootActivity$$ViewBinder;

public class TripDetailsActivity$$ViewBinder<T extends TripDetailsActivity> extends RootActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView throws if the layout lacks this id; the string names the bound method for
    // that error message.
    view = finder.findRequiredView(source, R.id.main_circular_nav_button, "method 'onWheelClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onWheelClick();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

  }
}
