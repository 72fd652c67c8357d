/*
 * Shows who has been granted access to one wheel and who has requested it, and lets the user
 * invite a guest by email. newInstance stores the wheel in the arguments, and onCreate injects the
 * managers through the activity's Dagger component. onCreateView reads the wheel back, sets up two
 * vertical lists and shows the wheel name. onResume registers on the bus and attaches fresh
 * adapters, and onPause unregisters. The invite dialog checks the email, sends a request through
 * the access request manager and reports the outcome with a toast.
 */
package com.weltatia.mywheel.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.OnClick;

import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.ServiceUtils;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.data.WheelAccessRequestManager;
import com.weltatia.mywheel.service.cloud.data.WheelCertificateManager;
import com.weltatia.mywheel.service.cloud.models.wheel.Wheel;
import com.weltatia.mywheel.service.cloud.thirdparty.SegmentUtils;

import javax.inject.Inject;

public class SettingsWheelAccessFragment extends ProfileRootFragment {

    /**
     * Bundle key under which newInstance stores the serialized wheel and onCreateView reads it
     * back.
     */
    private static final String ARG_KEY_WHEEL = "ARG_KEY_WHEEL";

    @Inject public WheelCertificateManager mWheelCertificateManager;
    @Inject public WheelAccessRequestManager mWheelAccessRequestManager;

    /**
     * Set in onCreateView from the arguments. onResume and the invite flow read its id, name and
     * serial, so they depend on onCreateView having run first.
     */
    private Wheel mWheel;

    private RecyclerView mGrantedToRecyclerView;
    private RecyclerView mRequestedByRecyclerView;

    /**
     * Use this instead of the bare constructor: if the wheel is not in the arguments, mWheel is
     * null and onCreateView fails on mWheel.name.
     */
    public static SettingsWheelAccessFragment newInstance(Wheel wheel) {
        SettingsWheelAccessFragment settingsWheelAccessFragment = new SettingsWheelAccessFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_KEY_WHEEL, wheel);
        settingsWheelAccessFragment.setArguments(args);

        return settingsWheelAccessFragment;
    }

    public SettingsWheelAccessFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // After the superclass call, the fields marked Inject are filled through the activity's
        // component. The cast requires the host activity to be a CoreServiceActivity.
        super.onCreate(savedInstanceState);
        ((CoreServiceActivity)getActivity()).getSpDaggerComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tags the screen for analytics each time the view is created, not only on first creation.
        SegmentUtils.tagScreen("PROFILE_CATEGORY", "Settings Wheel Access", getActivity());

        Context context = inflater.getContext();

        Bundle args = getArguments();
        mWheel = (Wheel)args.getSerializable(ARG_KEY_WHEEL);

        // The inflated layout is kept in mRootView, which the lookups below and onResume use. The
        // method returns the superclass result rather than this view directly.
        mRootView = inflater.inflate(R.layout.fragment_settings_wheel_access, container, false);

        mGrantedToRecyclerView = (RecyclerView)mRootView.findViewById(R.id.granted_to_list);
        mGrantedToRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        mRequestedByRecyclerView = (RecyclerView)mRootView.findViewById(R.id.requested_by_list);
        mRequestedByRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        TextView wheelNameTextView = (TextView)mRootView.findViewById(R.id.settings_guest_access_title_wheel_name);
        wheelNameTextView.setText(mWheel.name);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Matched by the unregister in onPause, so the fragment receives bus events only while it
        // is resumed.
        mBus.register(this);

        // The listener is set again on every resume and replaces the previous one, so repeated
        // resumes do not stack handlers.
        Button inviteUserButton = (Button)mRootView.findViewById(R.id.invite_user_button);
        inviteUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptForInviteEmail();
            }
        });

        // New adapters are created on every resume, each given the bus and the manager that
        // supplies its rows. The guest list also needs the wheel id and serial.
        GuestAdapter guestAdapter = new GuestAdapter(mWheelCertificateManager, mBus, mWheel.id, mWheel.getBauerSerial());
        mGrantedToRecyclerView.setAdapter(guestAdapter);

        AccessRequestAdapter accessRequestAdapter = new AccessRequestAdapter(mWheelAccessRequestManager, mBus);
        mRequestedByRecyclerView.setAdapter(accessRequestAdapter);
    }

    @Override
    public void onPause() {
        mBus.unregister(this);
        super.onPause();
    }

    /**
     * Builds and shows the invite dialog on the UI thread. An empty or invalid address shows a
     * toast and calls this method again to reopen the dialog, so the user can retry until they
     * cancel. A valid address is sent as a new access request for this wheel.
     */
    private void promptForInviteEmail(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Inflated with no parent, so the dialog hosts it through setView and the root's
                // layout params from the file are not applied.
                View promptView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_invite_guest, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle(getString(R.string.wheel_access_request));
                alertDialogBuilder.setView(promptView);
                alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The email field is found through the dialog because the dialog holds the
                        // inflated prompt view.
                        AlertDialog alertDialog = (AlertDialog) dialog;
                        EditText emailEditText = (EditText) alertDialog.findViewById(R.id.email_edit_text);
                        String email = emailEditText.getText().toString();

                        // The empty check runs first, so an empty entry is rejected before the
                        // validator sees it.
                        if (!"".equals(email) && ServiceUtils.isValidEmail(email)) {
                            // Both callbacks check isAdded before touching the activity, because
                            // the request finishes later and getActivity returns null once the
                            // fragment is detached. The toast is then posted to the UI thread.
                            mWheelAccessRequestManager.createRequest(mWheel.id, 4, email, new IResultHandler<Void>() {
                                @Override
                                public void handleResult(Void result) {
                                    if (isAdded()) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getActivity(), getString(R.string.invite_sent), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void handleException(Exception exception) {
                                    if (isAdded()) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getActivity(), getString(R.string.invite_failed), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            // Retry path: the short toast explains the rejection, then the dialog
                            // is rebuilt so a new address can be entered.
                            Toast.makeText(getActivity(), getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
                            promptForInviteEmail();
                        }
                    }
                });

                alertDialogBuilder.show();
            }
        });
    }

    /**
     * The view binder also attaches this to the back view.
     */
    @OnClick(R.id.back)
    public void onBack() {
        onBackPressed();
    }

}
