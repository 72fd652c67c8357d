/*
 * Binds LoginPresenter's title, header container and spinner views to its fields and routes clicks
 * on the back control to onBack; unbind clears the three view fields.
 */
package com.weltatia.mywheel.ui.login;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltatia.mywheel.R;

public class LoginPresenter$$ViewBinder<T extends LoginPresenter> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.login_title, "field 'mTitle'");
    target.mTitle = finder.<TextView>castView(view, R.id.login_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.login_heading_container, "field 'mHeader'");
    target.mHeader = view;
    view = finder.findRequiredView(source, R.id.logging_in_spinner, "field 'loggingInSpinner'");
    target.loggingInSpinner = view;
    // The back view is needed only for its click, so no field keeps it and unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.sp_back, "method 'onBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mHeader = null;
    target.loggingInSpinner = null;
  }
}
