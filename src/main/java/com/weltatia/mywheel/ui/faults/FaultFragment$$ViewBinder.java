/*
 * Copies the three views that FaultFragment marks with @Bind from an inflated layout into its
 * public fields, so ButterKnife.bind can fill them. bind requires each id to be present and uses
 * the quoted field name in its failure message. unbind sets the same three fields back to null.
 */
package com.weltatia.mywheel.ui.faults;

import android.view.View;

import butterknife.ButterKnife;

import com.weltatia.mywheel.R;

public class FaultFragment$$ViewBinder<T extends com.weltatia.mywheel.ui.faults.FaultFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contact_support_fault_screen, "field 'supportText'");
    target.supportText = finder.castView(view, R.id.contact_support_fault_screen, "field 'supportText'");
    view = finder.findRequiredView(source, R.id.fault_card_number, "field 'cardNumber'");
    target.cardNumber = finder.castView(view, R.id.fault_card_number, "field 'cardNumber'");
    view = finder.findRequiredView(source, R.id.fault_view_pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.fault_view_pager, "field 'mPager'");
  }

  @Override public void unbind(T target) {
    target.supportText = null;
    target.cardNumber = null;
    target.mPager = null;
  }
}
