/*
 * Connects the electronic braking fragment's four view fields to views looked up by id in the
 * source layout and routes clicks on the back view to the fragment's onBack(). unbind only clears
 * those fields.
 */
package com.weltatia.mywheel.ui.settings;

import android.view.View;

import butterknife.ButterKnife;

import com.weltatia.mywheel.R;

public class SettingsElectronicBrakingFragment$$ViewBinder<T extends com.weltatia.mywheel.ui.settings.SettingsElectronicBrakingFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  @SuppressWarnings({"unchecked", "UnusedDeclaration"})
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, and the quoted description names the field in the error ButterKnife
    // raises when the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.sensitivity_container, "field 'sensitivityContainer'");
    target.sensitivityContainer = (View) view;
    view = finder.findRequiredView(source, R.id.e_braking_not_connected_message, "field 'eBrakingErrorMessage'");
    // castView converts the found view to the field's declared type (TextView, SeekBar,
    // SwitchCompat), so a mismatched view in the layout fails here rather than later.
    target.eBrakingErrorMessage = finder.castView(view, R.id.e_braking_not_connected_message, "field 'eBrakingErrorMessage'");
    view = finder.findRequiredView(source, R.id.e_braking_sensitivity_slider, "field 'sensitivityBar'");
    target.sensitivityBar = finder.castView(view, R.id.e_braking_sensitivity_slider, "field 'sensitivityBar'");
    view = finder.findRequiredView(source, R.id.ebraking_control, "field 'eBrakingControl'");
    target.eBrakingControl = finder.castView(view, R.id.ebraking_control, "field 'eBrakingControl'");
    view = finder.findRequiredView(source, R.id.back, "method 'onBack'");
    // The debouncing listener ignores a click that arrives while an earlier one is still being
    // handled, so a double tap triggers only one back navigation.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onBack();
        }
      });
  }

  @Override
  @SuppressWarnings({"unchecked", "UnusedDeclaration"})
  public void unbind(final T target) {
    // The back view keeps its click listener after unbind; only the field references are released.
    target.sensitivityContainer = null;
    target.eBrakingErrorMessage = null;
    target.sensitivityBar = null;
    target.eBrakingControl = null;
  }
}
