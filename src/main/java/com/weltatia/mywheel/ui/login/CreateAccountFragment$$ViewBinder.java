/*
 * Connects CreateAccountFragment's annotated fields and click handler to the views in its inflated
 * layout, and clears those fields again on unbind.
 */
package com.weltatia.mywheel.ui.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltatia.mywheel.R;

public class CreateAccountFragment$$ViewBinder<T extends com.weltatia.mywheel.ui.login.CreateAccountFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.email, "field 'mEmail'");
    target.mEmail = finder.castView(view, R.id.email, "field 'mEmail'");
    view = finder.findRequiredView(source, R.id.password, "field 'mPassword'");
    target.mPassword = finder.castView(view, R.id.password, "field 'mPassword'");
    // findRequiredView fails with the given description if the id is missing from the layout, and
    // the debouncing listener keeps rapid repeated taps from registering twice.
    view = finder.findRequiredView(source, R.id.continue_with_email_button, "field 'mRegisterButton' and method 'onCreateMyAccountPressed'");
    target.mRegisterButton = finder.castView(view, R.id.continue_with_email_button, "field 'mRegisterButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCreateMyAccountPressed();
      }
    });
  }

  /**
   * Nulling the fields drops the fragment's references to views of a layout that is no longer in
   * use.
   */
  @Override public void unbind(T target) {
    target.mEmail = null;
    target.mPassword = null;
    target.mRegisterButton = null;
  }
}
