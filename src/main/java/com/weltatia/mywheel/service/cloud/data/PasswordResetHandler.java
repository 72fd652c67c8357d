package com.weltatia.mywheel.service.cloud.data;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Response;

import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.ServiceUtils;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.api_client.SpCallback;
import com.weltatia.mywheel.service.cloud.models.shared.ServerResponse;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.sharedui.common.UiUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Shows dialogs and handles communication with the API for password reset.
 */
@Singleton
public class PasswordResetHandler {
    private static final String LOG_TAG = PasswordResetHandler.class.getSimpleName();
    private final Handler mHandler;

    /**
     * Read and written only inside runnables posted to mHandler, so it is only touched on the main
     * thread.
     */
    private ProgressDialog mProgressDialog;

    public AndroidApiClient mAndroidApiClient;

    public SpUserManager mSpUserManager;

    public Context mContext;

    @Inject
    public PasswordResetHandler(Context context,
                                AndroidApiClient androidApiClient,
                                SpUserManager spUserManager) {
        mContext = context;
        mAndroidApiClient = androidApiClient;
        mSpUserManager = spUserManager;
        // Bound to the main looper, so progress dialogs, toasts and follow-up prompts run on the
        // UI thread whichever thread an API callback arrives on.
        mHandler = new Handler(mContext.getMainLooper());
    }

    /**
     * Opens a dialog for user to enter an email address.
     * <p/>
     * onClick: -check for invalid email address -send request to api for password reset
     */
    public void promptPasswordReset(final Context context, final String preFilledEmail) {
        final AlertDialog.Builder dialogBuilder = getTextEntryDialog(context,
                context.getString(R.string.password_reset), context.getString(R.string.enter_email),
                preFilledEmail, false);

        dialogBuilder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener receives the dialog built from this builder, so the cast holds and
                // the inflated field can be found by id.
                final AlertDialog alertDialog = (AlertDialog) dialog;
                EditText emailInput = (EditText) alertDialog.findViewById(R.id.text_entry);
                String email = emailInput.getText().toString();

                // An invalid address only shows a toast. The dialog has already closed, so the
                // user must start the reset again.
                if (ServiceUtils.isValidEmail(email)) {
                    requestResetTokenFromApi(email, context);
                } else {
                    UiUtils.toast(mHandler, context.getString(R.string.invalid_email), context);
                }
            }
        });

        dialogBuilder.show();
    }

    /**
     * Opens a dialog for user to enter a new password.
     * <p/>
     * onClick: -checks for empty pw -sends request to api to set password -logs user in with new password
     */
    private void promptNewPassword(final String emailAddress, final String resetToken, final Context context) {
        // No prefill. The true flag masks both fields and shows the confirmation field.
        final AlertDialog.Builder dialogBuilder = getTextEntryDialog(context,
                context.getString(R.string.enter_new_pw), context.getString(R.string.password), null, true);

        dialogBuilder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final AlertDialog alertDialog = (AlertDialog) dialog;
                EditText newPasswordInput = (EditText) alertDialog.findViewById(R.id.text_entry);
                EditText confirmPasswordInput = (EditText) alertDialog.findViewById(R.id.text_entry2);
                String newPassword = newPasswordInput.getText().toString();
                String confirmPw = confirmPasswordInput.getText().toString();

                // Checks run in this order: mismatch, then empty, then too short. For example, ""
                // against "x" reports a mismatch, not an empty password, and "abc" against "abc"
                // reports too short. Each failure opens a fresh dialog with the same email and
                // token, and the token is not validated again.
                if (!newPassword.equals(confirmPw)) {
                    Toast.makeText(context, context.getString(R.string.passwords_do_not_match), Toast.LENGTH_LONG).show();
                    // if passwords do not match, repeat prompt
                    promptNewPassword(emailAddress, resetToken, context);
                } else if (newPassword.length() == 0) {
                    Toast.makeText(context, context.getString(R.string.passwords_is_empty), Toast.LENGTH_LONG).show();
                    // if pw is empty, repeat prompt
                    promptNewPassword(emailAddress, resetToken, context);
                } else if (newPassword.length() < 6) {
                    Toast.makeText(context, context.getString(R.string.password_is_too_short), Toast.LENGTH_LONG).show();
                    // if pw is shorter than 6 characters, repeat prompt
                    promptNewPassword(emailAddress, resetToken, context);
                } else {
                    // Only reached when both fields match and hold at least 6 chars.
                    sendNewPasswordAndLogin(resetToken, newPassword, emailAddress, context);
                }
            }
        });

        dialogBuilder.show();
    }

    /**
     * Creates AlertDialog to get text input from user
     *
     * @param title          - Title to be placed in dialog
     * @param label          - Label for TextView in dialog
     * @param prefilledLabel - Pre-filled value for the text entry
     * @param isPasswordDlg  - Initialize a password dialog
     * @return builder for the text entry dialog
     */
    private AlertDialog.Builder getTextEntryDialog(Context context, String title,
                                                   String label, String prefilledLabel,
                                                   boolean isPasswordDlg) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent; setView below attaches it to the dialog.
        View dialogContent = inflater.inflate(R.layout.text_entry_dialog, null);
        TextView textLabel = (TextView) dialogContent.findViewById(R.id.text_entry_label);
        textLabel.setText(label);
        EditText textInput = (EditText) dialogContent.findViewById(R.id.text_entry);

        // if password input, set type accordingly, allow confirming pw and hide text
        if (isPasswordDlg) {
            textInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            TextView pwConfirmLabel = (TextView) dialogContent.findViewById(R.id.text_entry_label2);
            pwConfirmLabel.setText(context.getString(R.string.re_type_password));
            pwConfirmLabel.setVisibility(View.VISIBLE);
            EditText pwConfirmInput = (EditText) dialogContent.findViewById(R.id.text_entry2);
            pwConfirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            pwConfirmInput.setVisibility(View.VISIBLE);
        }

        // set pre-filled input
        if (prefilledLabel != null) {
            textInput.setText(prefilledLabel);
        }

        // create and return the Alert Dialog
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(title);
        dialogBuilder.setView(dialogContent);

        // no action if cancel
        dialogBuilder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // The back key and outside taps do not close the dialog, so only OK or Cancel dismisses
        // it.
        dialogBuilder.setCancelable(false);

        return dialogBuilder;
    }

    /**
     * Shows alert dialog that informs user that token has expired.
     * Opens the dialog to enter email again and send password reset link.
     * <p/>
     * onClick: -if ok, sends request
     */
    private void promptNewToken(final String emailAddress, final Context context) {
        // OK asks the API to send another reset email to the same address. It does not reopen the
        // email prompt.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);

        builder.setTitle(context.getString(R.string.password_reset));
        builder.setMessage(context.getString(R.string.password_reset_token_expired));

        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface alertDialog, int which) {
                // Re-send the reset token to the user
                requestResetTokenFromApi(emailAddress, context);
            }
        });

        // If the user decides to cancel than do not perform any action.
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface alertDialog, int which) {
            }
        });

        builder.show();
    }

    /**
     * Opens progress dialog with given message. Also hides one that is already opened.
     *
     * @param msg - message to be displayed in dialog.
     */
    private void showProgressDialog(final String msg, final Context context) {
        // Posted so it runs on the main thread after any earlier hide or show posted to the same
        // handler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // hide any already opened progress dialogs
                if (mProgressDialog != null) mProgressDialog.dismiss();

                // The previous dialog was hidden first; once this reference is replaced it could
                // no longer be hidden.
                mProgressDialog = new ProgressDialog(context);
                mProgressDialog.setMessage(msg);
                mProgressDialog.show();
            }
        });
    }

    /**
     * Hides the progress dialog.
     */
    private void hideProgressDialog() {
        // Posts run in order, so a hide followed by a show leaves only the new dialog visible.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The null check makes repeated hides harmless.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        });
    }

    /**
     * Request API to send password reset email.
     *
     * @param email   - user's email
     * @param context - context used for dialogs and toasts
     */
    private void requestResetTokenFromApi(String email, final Context context) {
        // Both callback branches hide this dialog.
        showProgressDialog(context.getString(R.string.requesting_reset), context);

        mAndroidApiClient.requestPasswordReset(email, new SpCallback<ServerResponse<Object>>(true) {

            @Override
            public void onActualSuccess(Response<ServerResponse<Object>> response) {
                hideProgressDialog();
                UiUtils.toast(mHandler, context.getString(R.string.request_succeded), context);
            }

            @Override
            public void onActualFailure(Throwable ex) {
                hideProgressDialog();
                UiUtils.toast(mHandler, context.getString(R.string.request_failed), context);
                SpLog.e(LOG_TAG, "Error: exception while requesting pw reset token", ex);
            }
        });
    }

    /**
     * Request api to change password. If success, log user in with new created password.
     * Dialogs will notify user.
     */
    private void sendNewPasswordAndLogin(String resetToken, final String newPassword, final String emailAddress, final Context context) {
        showProgressDialog(context.getString(R.string.changing_password), context);

        mAndroidApiClient.changePassword(resetToken, newPassword, new SpCallback<ServerResponse<Object>>(true) {
            @Override
            public void onActualSuccess(Response<ServerResponse<Object>> response) {
                hideProgressDialog();
                // Queued after the hide above, so the "changing password" dialog is replaced by
                // the "logging in" one.
                showProgressDialog(context.getString(R.string.logging_in), context);
                // log user in with new password
                mSpUserManager.loginViaEmail(emailAddress, newPassword, new IResultHandler<User>() {

                    @Override
                    public void handleResult(User user) {
                        hideProgressDialog();
                        UiUtils.toast(mHandler, context.getString(R.string.changed_password_success), context);
                    }

                    @Override
                    public void handleException(Exception ex) {
                        hideProgressDialog();
                        // At this point the password has already been changed; only the login
                        // failed.
                        UiUtils.toast(mHandler, context.getString(R.string.changed_password_login_failure), context);
                        SpLog.e(LOG_TAG, "Error: unable to log in with new password", ex);
                    }
                });
            }

            @Override
            public void onActualFailure(Throwable ex) {
                hideProgressDialog();
                UiUtils.toast(mHandler, context.getString(R.string.changed_password_failure), context);
                SpLog.e(LOG_TAG, "Error: unable to change password", ex);
            }
        });
    }


    /**
     * Entry point for a received reset token. It validates the token, then asks for a new
     * password. Any failure reported to onActualFailure is handled as an expired token and offers
     * to send a new reset email.
     */
    public void validateResetTokenAndPromptNewPassword(final String emailAddress, final String resetToken, final Context context) {
        showProgressDialog(context.getString(R.string.validating_token), context);
        // check if token is still valid
        mAndroidApiClient.validatePasswordResetToken(resetToken, new SpCallback<ServerResponse<Object>>(true) {
            @Override
            public void onActualSuccess(Response<ServerResponse<Object>> response) {
                hideProgressDialog();

                // prompt for the new password on the main thread
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        promptNewPassword(emailAddress, resetToken, context);
                    }
                });
            }

            @Override
            public void onActualFailure(Throwable ex) {
                hideProgressDialog();
                // token is not valid. prompt user to request a new one
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        promptNewToken(emailAddress, context);
                    }
                });
            }
        });
    }
}
