/*
 * Runs the create-account screen. It reads an email and password, gates submission on the register
 * button's enabled state, and sends the pair to the user manager. On success it asks for the
 * credentials to be saved, and on failure it shows a toast. Its collaborators arrive by injection
 * in onCreate, and its views are bound when the parent class's onCreateView runs.
 */
package com.weltatia.mywheel.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.sharedui.common.UiUtils;

import org.apache.commons.lang3.StringUtils;

public class CreateAccountFragment extends LoginRootFragment {
    protected Activity mActivity;


    @Bind(R.id.email)
    public EditText mEmail;

    @Bind(R.id.password)
    public EditText mPassword;

    @Bind(R.id.continue_with_email_button)
    public Button mRegisterButton;

    public CreateAccountFragment() {
        // The parent class uses mLayoutId to decide which layout to inflate.
        mLayoutId = R.layout.fragment_create_account;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The hosting activity must be a CoreServiceActivity, or this cast throws; injection sets
        // mSpUserManager, mProgressView and mContext, which the handlers below use.
        final CoreServiceActivity core = (CoreServiceActivity) getActivity();
        core.getSpDaggerComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent call must run first, because it sets mRootView and binds mRegisterButton and
        // the other views that are used next.
        super.onCreateView(inflater, container, savedInstanceState);

        mActivity = getActivity();
        mRegisterButton.setText(getActivity()
                .getString(R.string.create_my_account));

        // The validator receives the button, and the button's enabled state is what
        // onCreateMyAccountPressed later reads as the password check.
        mPassword.addTextChangedListener(buildPasswordValidator(mRegisterButton));
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Pressing Done on the keyboard takes the same path as tapping the button;
                // returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onCreateMyAccountPressed();
                    return true;
                }
                return false;
            }
        });

        return mRootView;

    }

    @OnClick(R.id.continue_with_email_button)
    public void onCreateMyAccountPressed() {
        hideKeyboard();

        // A disabled button shows the too-short-password toast, so the email is checked only when
        // the password has passed.
        if (mRegisterButton.isEnabled()) {
            // isNotBlank treats whitespace-only input such as "  " as empty, and no other check is
            // made on the email here.
            if (StringUtils.isNotBlank(mEmail.getText()
                    .toString())) {
                registerUser();
            } else {
                UiUtils.toast(mHandler, R.string.email_required, mContext);
            }
        } else {
            UiUtils.toast(mHandler, R.string.password_is_too_short, mContext);
        }
    }

    public void registerUser() {
        mProgressView.showProgress(mContext.getString(R.string.registering));

        // The request is asynchronous, and the progress view stays up until one of the two
        // callbacks hides it.
        mSpUserManager.registerCurrentUser(mEmail.getText()
                .toString(), mPassword.getText()
                .toString(), new IResultHandler<User>() {

            @Override
            public void handleResult(User user) {
                mProgressView.hideProgress();
                // The fields are read again when the result arrives, so the saved credentials are
                // whatever the fields hold at that moment.
                requestSaveCredentials(loginCredentialWrapper(mEmail.getText()
                        .toString(), mPassword.getText()
                        .toString()));
            }

            @Override
            public void handleException(Exception e) {
                mProgressView.hideProgress();
                // The exception itself is dropped; the user sees only a generic failure toast.
                UiUtils.toast(mHandler, R.string.register_fail, mContext);
            }
        });
    }
}
