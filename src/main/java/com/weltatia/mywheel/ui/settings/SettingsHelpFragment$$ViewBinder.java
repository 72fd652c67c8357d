/*
 * Connects the help screen's five tappable views to handler methods on the fragment for
 * ButterKnife. bind looks up each view by id in the source view and attaches a debouncing click
 * listener that calls the matching handler on the target, so a quick double tap triggers one call.
 * unbind does nothing, because no view references are stored on the target.
 */
package com.weltatia.mywheel.ui.settings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltatia.mywheel.R;

public class SettingsHelpFragment$$ViewBinder<T extends SettingsHelpFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from the inflated layout, and the description
    // string names the handler in that error.
    view = finder.findRequiredView(source, R.id.settings_help_legal, "method 'onLegal'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLegal();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_category_install_guide, "method 'onInstallGuide'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInstallGuide();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_help_support_center, "method 'onSupportCenter'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSupportCenter();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_help_send_feedback, "method 'onFeedback'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFeedback();
      }
    });
    view = finder.findRequiredView(source, R.id.back, "method 'onBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
  }

  /**
   * Only listeners were set and no fields were written on the target, so there is nothing to clear
   * here.
   */
  @Override
  public void unbind(T target) {
  }
}
