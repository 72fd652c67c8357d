/*
 * Wires the preferred icon in a partner card's layout to call onPreferredClicked on the target
 * fragment through a debouncing listener. findRequiredView fails if the id is missing from the
 * layout. unbind has nothing to clear because no fields are bound.
 */
package com.weltatia.mywheel.ui.partners;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltatia.mywheel.R;

public class SpPartnerCardFragment$$ViewBinder<T extends com.weltatia.mywheel.ui.partners.SpPartnerCardFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.partner_preferred, "method 'onPreferredClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onPreferredClicked();
        }
      });
  }

  @Override
  public void unbind(T target) {
  }
}
