/*
 * Drives the wheel-access dialogs on the current activity. A prompt event from the bus first asks
 * whether to request access, then opens a form prefilled from the user last announced on the bus.
 * Confirming the form saves the edited user and, only after that save succeeds, files an access
 * request for the event's wheel and reports the outcome by toast. The public handle methods are
 * called directly rather than from the bus: they show the owner's approve or deny choice for an
 * incoming request, and the approved, denied or invite-granted notices. The cached mCurrentUser is
 * shared state that the form both reads and edits.
 */
package com.weltatia.mywheel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.bluetooth.WheelAuthManager;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.data.WheelAccessRequestManager;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.service.cloud.thirdparty.NotificationMessage;

import javax.inject.Inject;

public class PopupWheelAccess {

    private static final String LOG_TAG = PopupWheelAccess.class.getSimpleName();

    public SpApplication mSpApplication;
    public Bus mBus;
    public SpUserManager mSpUserManager;
    public WheelAccessRequestManager mWheelAccessRequestManager;
    /**
     * Stays null until the first NewUserEvent arrives, and the credentials form dereferences it,
     * so a user event must reach this object before a prompt event leads there.
     */
    private User mCurrentUser = null;




    @Inject
    public PopupWheelAccess(
            SpApplication application,
            Bus bus,
            SpUserManager spUserManager,
            WheelAccessRequestManager wheelAccessRequestManager) {


        mSpApplication = application;
        mSpUserManager = spUserManager;
        mWheelAccessRequestManager = wheelAccessRequestManager;
        mBus = bus;

        // Registering in the constructor makes onUserChanged and onPromptGuestAccess receive bus
        // posts from then on.
        mBus.register(this);
    }

    @Subscribe
    public void onUserChanged( SpUserManager.NewUserEvent newUserEvent ) {
        // Replaces the cached user with the event's object; later form edits write into this same
        // object before it is saved.
        mCurrentUser = newUserEvent.getUser();
    }

    /**
     * First step of the guest flow: a yes or cancel dialog whose OK button opens the credentials
     * form and whose cancel button ends the flow with no further calls.
     */
    @Subscribe
    public void onPromptGuestAccess( final WheelAuthManager.PromptAccessRequestEvent event ) {

        mSpApplication.getCurrentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                new AlertDialog.Builder(mSpApplication.getCurrentActivity())

                        .setTitle(mSpApplication.getCurrentActivity().getResources().getString(R.string.request_access_question))

                        .setPositiveButton(mSpApplication.getCurrentActivity().getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        // The click listener already runs on the UI thread, so the
                                        // runOnUiThread inside the called method runs the form
                                        // setup immediately.
                                        promptCredentialsForGuestAccess( event );
                                    }
                                })

                        // Cancel the request access process
                        .setNegativeButton(mSpApplication.getCurrentActivity().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // cancel -- no more callbacks
                                    }
                                })
                        .show();
            }
        });


    }

    /**
     * Builds the credentials dialog from layout_request_access with name and email prefilled from
     * mCurrentUser. After an empty-name submit it calls itself again, which shows a fresh dialog
     * instead of keeping the old one open.
     */
    private void promptCredentialsForGuestAccess( final WheelAuthManager.PromptAccessRequestEvent event ) {

        mSpApplication.getCurrentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                View messageView = LayoutInflater.from(mSpApplication.getCurrentActivity()).inflate(R.layout.layout_request_access, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(mSpApplication.getCurrentActivity());
                builder.setTitle(mSpApplication.getCurrentActivity().getString(R.string.wheel_access_request));
                builder.setView(messageView);

                final EditText userNameEditText = (EditText) messageView.findViewById(R.id.user_name_edit_text);
                final EditText emailEditText = (EditText) messageView.findViewById(R.id.email_edit_text);

                // The prefill reads firstName and email from the cached user. An empty-name retry
                // refills from that same, unchanged user, so text typed before the retry is not
                // kept.
                userNameEditText.setText( mCurrentUser.firstName );
                emailEditText.setText( mCurrentUser.email );

                builder.setNegativeButton(mSpApplication.getCurrentActivity().getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Nothing to do here
                            }
                        });

                builder.setPositiveButton(mSpApplication.getCurrentActivity().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // The fields are looked up again through the dialog passed to the listener
                        // instead of being captured from the outer scope; the lookup goes through
                        // the dialog's window, which holds the inflated messageView.
                        final AlertDialog dialog = (AlertDialog) dialogInterface;

                        EditText userNameEditText = (EditText) dialog.findViewById(R.id.user_name_edit_text);
                        EditText emailEditText = (EditText) dialog.findViewById(R.id.email_edit_text);

                        final String userName = userNameEditText.getText().toString();
                        final String email = emailEditText.getText().toString();

                        // Only an exactly empty name is rejected, so a name made of spaces passes.
                        // For example, "  " is accepted and saved as firstName.
                        if ("".equals(userName)) {

                            Toast.makeText(
                                    mSpApplication.getCurrentActivity(),
                                    mSpApplication.getCurrentActivity().getString(R.string.wheel_access_needs_name),
                                    Toast.LENGTH_SHORT
                            ).show();

                            // Showing the form again is the retry path, because the positive
                            // button has already dismissed the previous dialog.
                            promptCredentialsForGuestAccess( event );

                        } else {


                            // The edits go into the shared cached user before saving, so they stay
                            // in mCurrentUser even if the save fails.
                            mCurrentUser.firstName = userName;

                            // An empty email leaves the stored email in place, but the raw field
                            // value, which is empty in that case, is still what createRequest
                            // receives below.
                            if (!"".equals(email)) {
                                mCurrentUser.email = email;
                            }

                            // The request is chained inside the save callback, so no access
                            // request is filed unless saveUser reports success. A save failure is
                            // only logged, and the user sees no toast.
                            mSpUserManager.saveUser(mCurrentUser, new IResultHandler<User>() {

                                @Override
                                public void handleResult(User obj) {

                                    // Files the request for the wheel named in the prompt event,
                                    // passing the constant 1 and the email typed in the form.
                                    mWheelAccessRequestManager.createRequest(
                                            event.wheelId,
                                            1,
                                            email,
                                            new IResultHandler<Void>() {

                                                @Override
                                                public void handleResult(Void obj) {

                                                    // The result callbacks wrap their toasts in
                                                    // runOnUiThread so each toast is built on the UI
                                                    // thread, whichever thread delivers the result.
                                                    mSpApplication.getCurrentActivity().runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(
                                                                    mSpApplication.getCurrentActivity(),       // context
                                                                    mSpApplication.getCurrentActivity().getString(R.string.access_request_sent),             // message
                                                                    Toast.LENGTH_LONG
                                                            ).show();
                                                        }
                                                    });


                                                }

                                                @Override
                                                public void handleException(final Exception e) {

                                                    mSpApplication.getCurrentActivity().runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {

                                                            // Picks the toast text: the failure message by
                                                            // default, switched to the pending message only when
                                                            // the exception message equals exactly
                                                            // "java.lang.Throwable: 400". Any other text, such
                                                            // as "java.lang.Throwable: 500", keeps the failure
                                                            // message.
                                                            int message = R.string.access_request_failed;
                                                            if (e.getMessage().equals("java.lang.Throwable: 400")) {
                                                                message = R.string.wheel_access_request_pending;
                                                            }

                                                            Toast.makeText(
                                                                    mSpApplication.getCurrentActivity(),       // context
                                                                    message,             // message
                                                                    Toast.LENGTH_LONG
                                                            ).show();
                                                        }
                                                    });


                                                }
                                            }
                                    );
                                }

                                @Override
                                public void handleException(Exception e) {

                                    SpLog.i(LOG_TAG, "Unable to update user");
                                }
                            });
                        }
                    }
                });

                builder.show();
            }
        });
    }

    /**
     * Shows the owner a dialog for an incoming access request carried by a notification. Approve
     * and deny each patch the request named by wheelAccessRequestId, while cancel or back leaves
     * it untouched. Unlike the bus handlers, it builds the dialog on the calling thread with no
     * runOnUiThread.
     */
    public void handleAccessRequest( final NotificationMessage msg ) {

        // A null message, alert or args array skips the dialog and only logs. When args is present
        // it must hold at least two entries, since both are formatted into the question text.
        if (msg != null && msg.alert != null && msg.alert.args != null) {

            String title = mSpApplication.getCurrentActivity().getString(R.string.wheel_access_question, msg.alert.args[0], msg.alert.args[1]);

            new AlertDialog.Builder( mSpApplication.getCurrentActivity() )

                    .setTitle(mSpApplication.getCurrentActivity().getString(R.string.wheel_access_request))
                    .setMessage( title )
                    .setPositiveButton(mSpApplication.getCurrentActivity().getResources().getString(R.string.approve),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {

                                    // Approve passes 2 and deny passes 3 to patchRequest. No
                                    // result handler is given, so the dialog shows no outcome.
                                    mWheelAccessRequestManager.patchRequest(msg.wheelAccessRequestId, 2);
                                }
                            })
                    .setNegativeButton( mSpApplication.getCurrentActivity().getString(R.string.deny),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {

                                    mWheelAccessRequestManager.patchRequest(msg.wheelAccessRequestId, 3);
                                }
                            })
                    .setNeutralButton( mSpApplication.getCurrentActivity().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    // ignore - cancel
                                }
                            })
                    .setCancelable(true)
                    .show();

        } else {
            SpLog.i(LOG_TAG, "Error: empty alert in parse push data");
        }
    }

    /**
     * Tells the requester that access was approved. Because setCancelable(false) stops back or an
     * outside tap from dismissing it, the OK button is the only way to close it.
     */
    public void handleAccessApproveResponse() {

        new AlertDialog.Builder(mSpApplication.getCurrentActivity())

                .setTitle(mSpApplication.getCurrentActivity().getString(R.string.wheel_access_request_approved_title))
                .setMessage(mSpApplication.getCurrentActivity().getString(R.string.wheel_access_request_approved_message))
                .setPositiveButton(mSpApplication.getCurrentActivity().getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                // ok
                            }
                        })
                .setCancelable(false)
                .show();
    }

    /**
     * Same fixed, non-cancelable shape as the approval notice, with the denied title and message.
     */
    public void handleAccessDenyResponse() {

        new AlertDialog.Builder(mSpApplication.getCurrentActivity())

                .setTitle(mSpApplication.getCurrentActivity().getString(R.string.wheel_access_request_denied_title))
                .setMessage(mSpApplication.getCurrentActivity().getString(R.string.wheel_access_request_denied_message))
                .setPositiveButton(mSpApplication.getCurrentActivity().getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                // ok
                            }
                        })
                .setCancelable(false)
                .show();
    }

    /**
     * Expects message.alert.args to hold at least one entry. args[0] is joined directly to the
     * granted message with no separator, so any spacing must come from the string resource.
     */
    public void handleInviteGrantedResponse(NotificationMessage message) {

        new AlertDialog.Builder(mSpApplication.getCurrentActivity())

                .setTitle(mSpApplication.getCurrentActivity().getString(R.string.wheel_access_invite_granted_title))
                .setMessage(message.alert.args[0] + mSpApplication.getCurrentActivity().getString(R.string.wheel_access_invite_granted_message))
                .setPositiveButton(mSpApplication.getCurrentActivity().getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                // ok
                            }
                        })
                .setCancelable(false)
                .show();
    }
}
