/*
 * Binds the firmware-update screen's layout views to the fields of a SettingsUpdateFragment and
 * hooks up its back button, then clears those fields again on unbind. bind looks each id up as a
 * required view and casts it when the field is a TextView or ProgressBar rather than a plain View.
 * The quoted string names the field or method, so a missing or wrongly typed view produces an
 * error that says which binding failed. The fields must be bound before the fragment touches any
 * of them.
 */
package com.weltatia.mywheel.ui.settings;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltatia.mywheel.R;

public class SettingsUpdateFragment$$ViewBinder<T extends SettingsUpdateFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description instead of returning null, so every id
    // below must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.ota_intro_container, "field 'mIntroContainer'");
    target.mIntroContainer = view;
    view = finder.findRequiredView(source, R.id.ota_update_version, "field 'mVersionTextView'");
    // castView converts the found view to the field's declared type and reports the id and field
    // if the view is of another type.
    target.mVersionTextView = finder.castView(view, R.id.ota_update_version, "field 'mVersionTextView'");
    view = finder.findRequiredView(source, R.id.ota_update_notes, "field 'mNotesTextView'");
    target.mNotesTextView = finder.castView(view, R.id.ota_update_notes, "field 'mNotesTextView'");
    view = finder.findRequiredView(source, R.id.ota_updating_container, "field 'mUpdatingContainer'");
    target.mUpdatingContainer = view;
    view = finder.findRequiredView(source, R.id.ota_complete_container, "field 'mCompleteContainer'");
    target.mCompleteContainer = view;
    view = finder.findRequiredView(source, R.id.ota_update_button, "field 'mOtaUpdateButtonRed'");
    target.mOtaUpdateButtonRed = finder.castView(view, R.id.ota_update_button, "field 'mOtaUpdateButtonRed'");
    view = finder.findRequiredView(source, R.id.ota_update_bar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.ota_update_bar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.ota_update_percentage, "field 'mUpdatePercentage'");
    target.mUpdatePercentage = finder.castView(view, R.id.ota_update_percentage, "field 'mUpdatePercentage'");
    view = finder.findRequiredView(source, R.id.ota_arrow, "field 'mArrow'");
    target.mArrow = view;
    view = finder.findRequiredView(source, R.id.ota_update_status_greyed_out, "field 'mOtaUpdateButtonGrey'");
    target.mOtaUpdateButtonGrey = finder.castView(view, R.id.ota_update_status_greyed_out, "field 'mOtaUpdateButtonGrey'");
    view = finder.findRequiredView(source, R.id.ota_complete_title, "field 'mCompleteTitle'");
    target.mCompleteTitle = finder.castView(view, R.id.ota_complete_title, "field 'mCompleteTitle'");
    view = finder.findRequiredView(source, R.id.ota_complete_text, "field 'mCompleteMsg'");
    target.mCompleteMsg = finder.castView(view, R.id.ota_complete_text, "field 'mCompleteMsg'");
    view = finder.findRequiredView(source, R.id.ota_update_available, "field 'mIntroUpdateAvailable'");
    target.mIntroUpdateAvailable = finder.castView(view, R.id.ota_update_available, "field 'mIntroUpdateAvailable'");
    // The back view gets no field, only a click handler, so it is not touched in unbind.
    view = finder.findRequiredView(source, R.id.back, "method 'onBack'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        // The debouncing listener drops a rapid repeat click, so a double tap calls onBack once.
        @Override public void doClick(
          View p0
        ) {
          target.onBack();
        }
      });
  }

  /**
   * Nulls the same thirteen fields that bind sets; the back button's click listener stays attached
   * to its view.
   */
  @Override public void unbind(T target) {
    target.mIntroContainer = null;
    target.mVersionTextView = null;
    target.mNotesTextView = null;
    target.mUpdatingContainer = null;
    target.mCompleteContainer = null;
    target.mOtaUpdateButtonRed = null;
    target.mProgressBar = null;
    target.mUpdatePercentage = null;
    target.mArrow = null;
    target.mOtaUpdateButtonGrey = null;
    target.mCompleteTitle = null;
    target.mCompleteMsg = null;
    target.mIntroUpdateAvailable = null;
  }
}
