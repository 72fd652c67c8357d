/*
 * ButterKnife binder for ConnectionActivity, layered on the RootActivity binder. bind first lets
 * the parent bind its own views, then looks up three views by id and stores them in the activity's
 * fields. It also routes clicks on the circular nav button to onCancelButtonClick through a
 * debouncing listener. unbind calls the parent first and then clears the three fields.
 */
package com.weltatia.mywheel.sharedui.common;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltatia.mywheel.R;

public class ConnectionActivity$$ViewBinder<T extends ConnectionActivity> extends RootActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails if the id is missing from the layout, and the quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.bottom_navigation_container, "field 'mBottomNavContainer'");
    target.mBottomNavContainer = view;
    view = finder.castView(finder.findRequiredView(source, R.id.wheel_button_text, "field 'mWheelButtonText'"), R.id.wheel_button_text, "field 'mWheelButtonText'");
    target.mWheelButtonText = (TextView) view;
    view = finder.findRequiredView(source, R.id.connection_tab, "field 'mBottomNavBackground'");
    target.mBottomNavBackground = view;
    // This view is not stored in a field; only its click listener is attached.
    view = finder.findRequiredView(source, R.id.main_circular_nav_button, "method 'onCancelButtonClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onCancelButtonClick();
        }
      });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mBottomNavContainer = null;
    target.mWheelButtonText = null;
    target.mBottomNavBackground = null;
  }
}
