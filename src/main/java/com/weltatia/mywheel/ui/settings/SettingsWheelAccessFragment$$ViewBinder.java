/*
 * Connects the view with id back in a SettingsWheelAccessFragment layout to the fragment's onBack
 * method through a debouncing click listener. bind fails if that view is missing. unbind has
 * nothing to clear because no fields are assigned.
 */
package com.weltatia.mywheel.ui.settings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltatia.mywheel.R;

public class SettingsWheelAccessFragment$$ViewBinder<T extends SettingsWheelAccessFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back, "method 'onBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind(T target) {
  }
}
