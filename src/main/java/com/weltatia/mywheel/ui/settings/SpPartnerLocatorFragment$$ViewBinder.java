/*
 * Connects SpPartnerLocatorFragment to its inflated layout. bind looks up each required view by
 * resource id in source and stores it in the matching field of the target. For clickable views it
 * also installs a debouncing listener that forwards taps to the fragment's handler methods. unbind
 * clears the same fields, so bind must run before the fragment reads any of them, and unbind only
 * after the fragment stops using them.
 */
package com.weltatia.mywheel.ui.settings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltatia.mywheel.R;

// Generated code from Butter Knife. Do not modify!
public class SpPartnerLocatorFragment$$ViewBinder<T extends SpPartnerLocatorFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup goes through findRequiredView, which fails with the quoted description when the id
   * is absent from source, so every view listed here must exist in the layout. castView then casts
   * to the field's declared type, and a type mismatch also fails and names the field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The view variable is reused for every lookup. Each listener captures target, not view, so
    // reassigning view later does not change which handler a click reaches.
    view = finder.findRequiredView(source, R.id.search_bar, "field 'mSearchBar'");
    target.mSearchBar = finder.castView(view, R.id.search_bar, "field 'mSearchBar'");
    view = finder.findRequiredView(source, R.id.filter_options_container, "field 'mFilterOptionsPanel'");
    target.mFilterOptionsPanel = finder.castView(view, R.id.filter_options_container, "field 'mFilterOptionsPanel'");
    view = finder.findRequiredView(source, R.id.partner_locator_title, "field 'mPartnerLocatorTitle'");
    target.mPartnerLocatorTitle = finder.castView(view, R.id.partner_locator_title, "field 'mPartnerLocatorTitle'");
    view = finder.findRequiredView(source, R.id.filter_button, "field 'mFilterButton' and method 'onFilterButtonClick'");
    target.mFilterButton = finder.castView(view, R.id.filter_button, "field 'mFilterButton'");
    // DebouncingOnClickListener drops taps that arrive in quick succession, so a double tap calls
    // onFilterButtonClick once. The clicked view passed in is ignored, because the handler takes
    // no arguments.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        final View p0
      ) {
        target.onFilterButtonClick();
      }
    });
    // The field and the click handler come from the same lookup, so the listener is attached to
    // exactly the view stored in mPartnerLocatorInfoButton.
    view = finder.findRequiredView(source, R.id.partner_locator_info, "field 'mPartnerLocatorInfoButton' and method 'onPartnerLocatorInfoButtonClick'");
    target.mPartnerLocatorInfoButton = finder.castView(view, R.id.partner_locator_info, "field 'mPartnerLocatorInfoButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        final View p0
      ) {
        target.onPartnerLocatorInfoButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cancel_button, "field 'mFilterCancelButton' and method 'onFilterCancelButtonClick'");
    target.mFilterCancelButton = finder.castView(view, R.id.cancel_button, "field 'mFilterCancelButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        final View p0
      ) {
        target.onFilterCancelButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ride_a_wheel_filter, "field 'mTestRideFilter'");
    target.mTestRideFilter = finder.castView(view, R.id.ride_a_wheel_filter, "field 'mTestRideFilter'");
    view = finder.findRequiredView(source, R.id.service_filter, "field 'mServiceFilter'");
    target.mServiceFilter = finder.castView(view, R.id.service_filter, "field 'mServiceFilter'");
    view = finder.findRequiredView(source, R.id.previous_search_list, "field 'mPreviousSearchList'");
    target.mPreviousSearchList = finder.castView(view, R.id.previous_search_list, "field 'mPreviousSearchList'");
    view = finder.findRequiredView(source, R.id.center_on_me_button, "field 'mCenterOnMeButton' and method 'onCenterOnMeClick'");
    target.mCenterOnMeButton = finder.castView(view, R.id.center_on_me_button, "field 'mCenterOnMeButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        final View p0
      ) {
        target.onCenterOnMeClick();
      }
    });
    // Fields declared as plain View are assigned directly, without castView, since no narrowing
    // cast is needed.
    view = finder.findRequiredView(source, R.id.education_tooltip, "field 'mEducationTooltip'");
    target.mEducationTooltip = view;
    view = finder.findRequiredView(source, R.id.partner_hub_pager_container, "field 'mPartnerHubPagerContainer'");
    target.mPartnerHubPagerContainer = view;
    view = finder.findRequiredView(source, R.id.partner_hub_pager_progress_spinner, "field 'mPartnerHubPagerSpinner'");
    target.mPartnerHubPagerSpinner = finder.castView(view, R.id.partner_hub_pager_progress_spinner, "field 'mPartnerHubPagerSpinner'");
    view = finder.findRequiredView(source, R.id.hub_pager_section, "field 'mPartnerPagerContainer'");
    target.mPartnerPagerContainer = view;
    view = finder.findRequiredView(source, R.id.partner_locator_header, "field 'mPartnerHeader'");
    target.mPartnerHeader = view;
    view = finder.findRequiredView(source, R.id.partner_locator_container, "field 'mPartnerLocatorMapContainer'");
    target.mPartnerLocatorMapContainer = view;
    view = finder.findRequiredView(source, R.id.partner_detail_title, "field 'mPartnerDetailsTitle'");
    target.mPartnerDetailsTitle = view;
    view = finder.findRequiredView(source, R.id.exit_button, "field 'mPartnerDetailsExitButton' and method 'onExitButtonClick'");
    target.mPartnerDetailsExitButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        final View p0
      ) {
        target.onExitButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.partner_hub_details, "field 'mPartnerDetailsPanel'");
    target.mPartnerDetailsPanel = view;
    // This id and apply_filter only receive click listeners and have no field in the target, which
    // is why unbind does not touch them.
    view = finder.findRequiredView(source, R.id.education_tooltip_continue, "method 'onEducationToolTipContinueButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        final View p0
      ) {
        target.onEducationToolTipContinueButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.apply_filter, "method 'onApplyFilterButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        final View p0
      ) {
        target.onApplyFilterButtonClick();
      }
    });
  }

  /**
   * Nulls every field that bind filled, so the target no longer holds the views. The click
   * listeners set on those views are left in place.
   */
  @Override public void unbind(final T target) {
    target.mSearchBar = null;
    target.mFilterOptionsPanel = null;
    target.mPartnerLocatorTitle = null;
    target.mFilterButton = null;
    target.mPartnerLocatorInfoButton = null;
    target.mFilterCancelButton = null;
    target.mTestRideFilter = null;
    target.mServiceFilter = null;
    target.mPreviousSearchList = null;
    target.mCenterOnMeButton = null;
    target.mEducationTooltip = null;
    target.mPartnerHubPagerContainer = null;
    target.mPartnerHubPagerSpinner = null;
    target.mPartnerPagerContainer = null;
    target.mPartnerHeader = null;
    target.mPartnerLocatorMapContainer = null;
    target.mPartnerDetailsTitle = null;
    target.mPartnerDetailsExitButton = null;
    target.mPartnerDetailsPanel = null;
  }
}
