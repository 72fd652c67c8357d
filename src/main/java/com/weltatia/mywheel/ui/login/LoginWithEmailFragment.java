/*
 * Email and password login screen built on LoginRootFragment. The constructor chooses the layout,
 * and onCreateView lets the base class inflate and bind it, then adds password validation and a
 * keyboard Done action. Taps and the Done key read the current text of the fields and pass it to
 * the base class's login or password-reset methods, while sign-up is requested over the bus.
 */
package com.weltatia.mywheel.ui.login;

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

public class LoginWithEmailFragment extends LoginRootFragment {

    @Bind(R.id.continue_with_email_button)
    public Button mLoginButton;

    @Bind(R.id.email)
    public EditText mEmail;

    @Bind(R.id.password)
    public EditText mPassword;

    /**
     * mLayoutId must be set here, because the base onCreateView inflates it.
     */
    public LoginWithEmailFragment() {
        mLayoutId = R.layout.fragment_email_login;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // After this call the bound views are non-null, and mRootView holds the view that is
        // returned below.
        super.onCreateView(inflater, container, savedInstanceState);
        mLoginButton.setText(getActivity().getString(R.string.log_in));
        // Only the password length controls the button; an empty email does not disable it.
        mPassword.addTextChangedListener(buildPasswordValidator(mLoginButton));

        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean didTriggerAction = false;

                // The keyboard's Done key takes the same path as a tap; other actions return false
                // and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onLoginButtonPress();
                    didTriggerAction = true;
                }
                return didTriggerAction;
            }
        });

        // Queues a credential fetch for the next onConnected; requestSaveCredentials may later
        // replace it with SAVE_CREDENTIALS.
        nextGoogleApiRequest = NextGoogleApiRequest.GET_CREDENTIALS;

        return mRootView;
    }

    @OnClick(R.id.continue_with_email_button)
    public void onLoginButtonPress(){
        // The text of both fields is read at the moment of the press.
        onLoginButtonPress(mLoginButton, mEmail.getText().toString(), mPassword.getText().toString());
    }

    @OnClick(R.id.login_sign_up)
    public void onSignUpPress() {
        // Sign-up is requested as a CREATE_ACCOUNT screen change for the bus subscriber to handle.
        mBus.post(new LoginPresenter.LoginFragmentRequestChangeEvent(LoginPresenter.LoginRequestedFragment.CREATE_ACCOUNT));
    }

    @OnClick(R.id.forgot_password)
    public void onForgotPassword() {
        // The current email text, which may be empty, is passed as the username for the reset
        // prompt.
        onForgotPassword(mEmail.getText().toString());
    }

}
