/*
 * Connects the email login layout to LoginWithEmailFragment: it looks up the email field, the
 * password field and the login button, stores them in the fragment, and attaches debounced click
 * listeners to three views. ButterKnife.bind in setUpSharedViewElements runs it when the target is
 * a LoginWithEmailFragment.
 */
package com.weltatia.mywheel.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltatia.mywheel.R;

public class LoginWithEmailFragment$$ViewBinder<T extends LoginWithEmailFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from the inflated layout; the text names the
    // field or method that needed the view.
    view = finder.findRequiredView(source, R.id.email, "field 'mEmail'");
    target.mEmail = finder.castView(view, R.id.email, "field 'mEmail'");
    view = finder.findRequiredView(source, R.id.password, "field 'mPassword'");
    target.mPassword = finder.castView(view, R.id.password, "field 'mPassword'");
    // The login button gets both the field and the click listener, so a tap calls the no-argument
    // onLoginButtonPress.
    view = finder.findRequiredView(source, R.id.continue_with_email_button, "field 'mLoginButton' and method 'onLoginButtonPress'");
    target.mLoginButton = finder.castView(view, R.id.continue_with_email_button, "field 'mLoginButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginButtonPress();
      }
    });
    view = finder.findRequiredView(source, R.id.forgot_password, "method 'onForgotPassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgotPassword();
      }
    });
    view = finder.findRequiredView(source, R.id.login_sign_up, "method 'onSignUpPress'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignUpPress();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared; the click listeners stay attached to their views.
    target.mEmail = null;
    target.mPassword = null;
    target.mLoginButton = null;
  }
}
