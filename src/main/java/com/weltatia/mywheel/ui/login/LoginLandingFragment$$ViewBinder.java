/*
 * Wires LoginLandingFragment to its inflated layout. bind looks up each view by id under the
 * source and stores three of them in the target's fields. It also attaches click listeners that
 * forward to the target's four handler methods. unbind nulls those three fields so the fragment
 * drops its view references. bind must run before any of those fields or handlers is used.
 */
package com.weltatia.mywheel.ui.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.SignInButton;
import com.weltatia.mywheel.R;

public class LoginLandingFragment$$ViewBinder<T extends LoginLandingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is missing, so every id used
    // here must exist in the bound layout.
    view = finder.findRequiredView(source, R.id.continue_with_email_container, "field 'mLoginView'");
    target.mLoginView = view;
    view = finder.findRequiredView(source, R.id.facebook_login_button, "field 'facebookLoginButton' and method 'onFacebookButtonPress'");
    target.facebookLoginButton = finder.<LoginButton>castView(view, R.id.facebook_login_button, "field 'facebookLoginButton'");
    // DebouncingOnClickListener collapses rapid repeated clicks into one doClick call, so a double
    // tap does not start the same handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFacebookButtonPress();
      }
    });
    view = finder.findRequiredView(source, R.id.sign_in_with_google, "field 'googleLoginButton' and method 'onGoogleButtonPress'");
    target.googleLoginButton = finder.<SignInButton>castView(view, R.id.sign_in_with_google, "field 'googleLoginButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onGoogleButtonPress();
      }
    });
    view = finder.findRequiredView(source, R.id.continue_with_email, "method 'onLoginWithEmail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLoginWithEmail();
      }
    });
    view = finder.findRequiredView(source, R.id.login_learn_more, "method 'onLoginLearnMoreButtonPress'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLoginLearnMoreButtonPress();
      }
    });
  }

  /**
   * Clears only the fields set in bind; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mLoginView = null;
    target.facebookLoginButton = null;
    target.googleLoginButton = null;
  }
}
