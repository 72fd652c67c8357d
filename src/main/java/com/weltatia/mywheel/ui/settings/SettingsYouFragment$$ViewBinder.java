/*
 * Wires the views of a SettingsYouFragment's layout into its fields and routes taps on the back
 * view to the fragment's onBack.
 */
package com.weltatia.mywheel.ui.settings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltatia.mywheel.R;

public class SettingsYouFragment$$ViewBinder<T extends SettingsYouFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with a message naming the field when the id is absent from the
    // layout, and castView converts the view to the field's declared type.
    target.mAvatar = finder.castView((View) finder.findRequiredView(source, R.id.settings_you_edit_avatar, "field 'mAvatar'"), R.id.settings_you_edit_avatar, "field 'mAvatar'");
    target.mFirstname = finder.castView((View) finder.findRequiredView(source, R.id.settings_you_edit_entry_firstname, "field 'mFirstname'"), R.id.settings_you_edit_entry_firstname, "field 'mFirstname'");
    target.mLastName = finder.castView((View) finder.findRequiredView(source, R.id.settings_you_edit_entry_lastname, "field 'mLastName'"), R.id.settings_you_edit_entry_lastname, "field 'mLastName'");
    View view;
    // DebouncingOnClickListener drops repeat taps that arrive in quick succession, so onBack is
    // not triggered twice by a double tap.
    view = (View) finder.findRequiredView(source, R.id.back, "method 'onBack'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onBack();
      }
    });
  }

  /**
   * Only the three view fields are cleared here. The click listener set on the back view stays
   * attached to that view.
   */
  @Override public void unbind(final T target) {
    target.mAvatar = null;
    target.mFirstname = null;
    target.mLastName = null;
  }
}
