/*
 * Connects the login-with-previous-account fragment's views to its fields and click handlers once
 * its layout exists. bind looks up each required view by id in source, casts it into the matching
 * field, and for the login, forgot-password and different-account views attaches a click listener
 * that calls back into the fragment. unbind clears only the five view fields, so the fragment must
 * not touch them after it runs.
 */
package com.weltatia.mywheel.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltatia.mywheel.R;

// Generated code from Butter Knife. Do not modify!
public class LoginWithPreviousAccountFragment$$ViewBinder<T extends LoginWithPreviousAccountFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.password_text_input, "field 'mPassword'");
    target.mPassword = finder.castView(view, R.id.password_text_input, "field 'mPassword'");
    view = finder.findRequiredView(source, R.id.login, "field 'mLoginButton' and method 'onLoginButtonPress'");
    target.mLoginButton = finder.castView(view, R.id.login, "field 'mLoginButton'");
    // DebouncingOnClickListener drops further clicks that arrive before the current one has been
    // handled, so a quick double tap starts only one login attempt.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLoginButtonPress();
      }
    });
    view = finder.findRequiredView(source, R.id.user_avatar, "field 'mAvatar'");
    target.mAvatar = finder.castView(view, R.id.user_avatar, "field 'mAvatar'");
    view = finder.findRequiredView(source, R.id.profile_user_name, "field 'mUserName'");
    target.mUserName = finder.castView(view, R.id.profile_user_name, "field 'mUserName'");
    view = finder.findRequiredView(source, R.id.user_email, "field 'mUserEmail'");
    target.mUserEmail = finder.castView(view, R.id.user_email, "field 'mUserEmail'");
    // The forgot-password and different-account views are looked up only to attach listeners; they
    // have no field and need nothing cleared in unbind.
    view = finder.findRequiredView(source, R.id.forgot_password, "method 'onForgotPassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onForgotPassword();
      }
    });
    view = finder.findRequiredView(source, R.id.different_account, "method 'onLoginWithADifferentAccount'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLoginWithADifferentAccount();
      }
    });
  }

  /**
   * Listeners set in bind stay on the views; only the fragment's references to them are dropped.
   */
  @Override public void unbind(T target) {
    target.mPassword = null;
    target.mLoginButton = null;
    target.mAvatar = null;
    target.mUserName = null;
    target.mUserEmail = null;
  }
}
