/*
 * Binds the phone, email and website text views of a partner details layout onto the target
 * fragment's fields. It attaches debouncing click listeners that forward taps on the directions,
 * email, phone and website containers to the matching fragment methods. Every lookup uses
 * findRequiredView, so a layout lacking any of these ids fails at bind time. unbind clears only
 * the three view fields; the listeners stay attached to their views.
 */
package com.weltatia.mywheel.ui.partners;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltatia.mywheel.R;

public class SpPartnerDetailsFragment$$ViewBinder<T extends com.weltatia.mywheel.ui.partners.SpPartnerDetailsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // castView checks that the found view is a TextView, naming the field in any error, before it
    // is assigned.
    target.mPhoneNumberText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.phone_number, "field 'mPhoneNumberText'"), R.id.phone_number, "field 'mPhoneNumberText'");
    target.mEmailText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.email, "field 'mEmailText'"), R.id.email, "field 'mEmailText'");
    target.mWebSiteText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.website, "field 'mWebSiteText'"), R.id.website, "field 'mWebSiteText'");
    // The single local view variable is reused for each container in turn; each anonymous listener
    // captures target, not view.
    view = finder.findRequiredView(source, R.id.get_directions_container, "method 'onGetDirectionsClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onGetDirectionsClick();
        }
      });
    view = finder.findRequiredView(source, R.id.email_container, "method 'onEmailButtonClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onEmailButtonClick();
        }
      });
    view = finder.findRequiredView(source, R.id.phone_number_container, "method 'onPhoneNumberClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onPhoneNumberClick();
        }
      });
    view = finder.findRequiredView(source, R.id.website_container, "method 'onWebSiteClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onWebSiteClick();
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.mPhoneNumberText = null;
    target.mEmailText = null;
    target.mWebSiteText = null;
  }
}
