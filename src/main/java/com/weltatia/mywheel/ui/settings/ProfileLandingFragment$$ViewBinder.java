/*
 * Connects ProfileLandingFragment to its inflated layout. bind looks up five views by id and
 * stores them in the fragment's fields. It then attaches click listeners to six more views, and
 * each listener forwards to one of the fragment's handler methods. unbind clears the stored view
 * fields, and bind must run only after the layout exists because every lookup is required.
 */
package com.weltatia.mywheel.ui.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltatia.mywheel.R;

/**
 * The type bound T lets the same binder serve ProfileLandingFragment or any subclass of it,
 * writing into the fields the subclass inherits.
 */
public class ProfileLandingFragment$$ViewBinder<T extends ProfileLandingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the given description, here "field
    // 'mWheelBadge'", when the id is absent from source. castView converts the view to the field's
    // declared type, so changing the layout to a different widget type also fails here.
    view = finder.findRequiredView(source, R.id.profile_wheel_badge, "field 'mWheelBadge'");
    target.mWheelBadge = finder.castView(view, R.id.profile_wheel_badge, "field 'mWheelBadge'");
    view = finder.findRequiredView(source, R.id.partner_locator_badge, "field 'mPartnerLocatorBadge'");
    target.mPartnerLocatorBadge = finder.castView(view, R.id.partner_locator_badge, "field 'mPartnerLocatorBadge'");
    view = finder.findRequiredView(source, R.id.profile_avatar, "field 'mAvatar'");
    target.mAvatar = finder.castView(view, R.id.profile_avatar, "field 'mAvatar'");
    view = finder.findRequiredView(source, R.id.profile_user_name, "field 'mUserName'");
    target.mUserName = finder.castView(view, R.id.profile_user_name, "field 'mUserName'");
    view = finder.findRequiredView(source, R.id.profile_rider_since, "field 'mRiderSince'");
    target.mRiderSince = finder.castView(view, R.id.profile_rider_since, "field 'mRiderSince'");
    view = finder.findRequiredView(source, R.id.profile_account, "method 'onAccount'");
    // DebouncingOnClickListener drops taps that arrive before it re-enables itself after a click.
    // The clicked view argument is ignored, and each listener calls one fixed no-argument method
    // on the target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAccount();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_wheel, "method 'onWheel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onWheel();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_settings, "method 'onSettings'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSettings();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_help, "method 'onHelp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onHelp();
      }
    });
    view = finder.findRequiredView(source, R.id.partner_locator_button, "method 'onPartnerLocatorButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPartnerLocatorButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_logout, "method 'onLogout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLogout();
      }
    });
  }

  /**
   * Only the five view fields are cleared; the click listeners stay attached to their views and
   * still hold a reference to the target.
   */
  @Override public void unbind(T target) {
    target.mWheelBadge = null;
    target.mPartnerLocatorBadge = null;
    target.mAvatar = null;
    target.mUserName = null;
    target.mRiderSince = null;
  }
}
