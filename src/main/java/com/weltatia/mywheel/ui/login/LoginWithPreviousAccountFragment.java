/*
 * Login screen for a user who has signed in before: it shows the stored user's avatar, name and
 * email and asks only for the password. The constructor picks the layout, onCreate injects
 * dependencies through the host activity, onCreateView wires password validation and the keyboard
 * Done action, and onResume loads the previous user into mUser and fills the views. The click
 * handlers forward that user's email and the typed password to base-class login helpers, or post a
 * bus event asking for the plain login screen.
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
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.sharedui.common.UiUtils;

import javax.inject.Inject;

public class LoginWithPreviousAccountFragment extends LoginRootFragment {

    @Inject
    public SharedPrefUtils mSharedPrefUtils;

    @Bind(R.id.password_text_input)
    public EditText mPassword;

    @Bind(R.id.login)
    public Button mLoginButton;

    @Bind(R.id.user_avatar)
    public ImageView mAvatar;

    @Bind(R.id.profile_user_name)
    public TextView mUserName;

    @Bind(R.id.user_email)
    public TextView mUserEmail;

    /**
     * Set in onResume from shared preferences; the click handlers read its email, so they rely on
     * onResume having run and on a previous user being stored.
     */
    public User mUser;

    @OnClick(R.id.login)
    public void onLoginButtonPress() {
        // The button goes along with the credentials to the base-class overload of the same name.
        onLoginButtonPress(mLoginButton, mUser.getEmail(), mPassword.getText().toString());
    }

    @OnClick(R.id.forgot_password)
    public void onForgotPassword() {
        onForgotPassword(mUser.getEmail());
    }

    @OnClick(R.id.different_account)
    public void onLoginWithADifferentAccount() {
        // Asks, through the event bus, for the LOGIN fragment in place of this one.
        mBus.post(new LoginPresenter.LoginFragmentRequestChangeEvent(LoginPresenter.LoginRequestedFragment.LOGIN));
    }

    public LoginWithPreviousAccountFragment() {
        // Sets the inherited layout id in the constructor, before any lifecycle callback runs.
        mLayoutId = R.layout.login_previous_account_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((CoreServiceActivity) getActivity()).getSpDaggerComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call runs first; mPassword, mLoginButton and the returned mRootView are used
        // only after it.
        super.onCreateView(inflater, container, savedInstanceState);

        mPassword.addTextChangedListener(buildPasswordValidator(mLoginButton));

        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action starts a login; any other action returns false so the
                // default handling still happens.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onLoginButtonPress();
                    handled = true;
                }
                return handled;
            }
        });
        nextGoogleApiRequest = NextGoogleApiRequest.GET_CREDENTIALS;
        return mRootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Read again on every resume, so the views always show the currently stored previous user.
        mUser = mSharedPrefUtils.getPreviousUser();

        // The avatar file name comes from mSpUserManager, not from mUser.
        UiUtils.displayAvatar(mAvatar, mSpUserManager.getAvatarFileName(), getActivity());
        mUserName.setText(mUser.getFullName());
        mUserEmail.setText(mUser.getEmail());
    }
}
