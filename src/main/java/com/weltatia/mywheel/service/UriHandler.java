package com.weltatia.mywheel.service;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.weltatia.mywheel.application.SpApplication;

import com.weltatia.mywheel.service.cloud.data.PasswordResetHandler;
import com.weltatia.mywheel.service.cloud.data.VerifyEmailHandler;
import com.weltatia.mywheel.service.cloud.models.shared.User;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Handles password reset and email verification links.
 */
@Singleton
public class UriHandler {

  private static final String PATH_RESET_PASSWORD = "/password/change";
  private static final String PATH_VERIFY_EMAIL = "/email/verify";
  private static final String RESET_TOKEN = "token";
  private static final String USERNAME = "username";

  public Context mContext;
  public PasswordResetHandler mPasswordResetHandler;
  public VerifyEmailHandler mVerifyEmailHandler;

  @Inject
  public UriHandler(Context context,
                    PasswordResetHandler passwordResetHandler,
                    VerifyEmailHandler verifyEmailHandler) {
    mContext = context;
    mPasswordResetHandler = passwordResetHandler;
    mVerifyEmailHandler = verifyEmailHandler;
  }

  /**
   * Paths must match exactly, with no trailing slash, and any other path is ignored. Verification
   * is skipped for a null user or one already verified.
   */
  public void handleUri(Uri uri, User user) {
    if (uri.getPath().equals(PATH_RESET_PASSWORD)) {
      handlePasswordReset(uri);

    } else if (uri.getPath().equals(PATH_VERIFY_EMAIL)) {
      // don't verify the email if the user is already verified
      if (user != null && !user.isVerified()) {
        String token = uri.getQueryParameter(RESET_TOKEN);
        // The verify link carries the address under "email", while the reset link uses "username".
        // Both use the same token key, and a missing parameter arrives as null.
        String username = uri.getQueryParameter("email");
        // The handler came with this singleton; its dialogs go on the activity in front now
        mVerifyEmailHandler.mActivity = currentActivity();
        mVerifyEmailHandler.verifyEmail(token, username);
      }
    }
  }

  private void handlePasswordReset(Uri uri) {
    String token = uri.getQueryParameter(RESET_TOKEN);
    String username = uri.getQueryParameter(USERNAME);
    // Its dialogs need an activity's window: the activity in front, which took the link
    mPasswordResetHandler.validateResetTokenAndPromptNewPassword(username, token, currentActivity());
  }

  private Activity currentActivity() {
    return ((SpApplication) mContext.getApplicationContext()).getCurrentActivity();
  }
}
