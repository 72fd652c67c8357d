/*
 * Stand-in for the Facebook SDK's LoginManager (com.facebook.login); there is no Facebook sign-in
 * service here. Only the members the app and the stand-in LoginButton call. A login starts, for a
 * result with request code LOGIN_REQUEST_CODE, an intent for com.facebook.FacebookActivity with the
 * asked permissions (extra "permissions"); the run answers it. Its answer goes through the
 * CallbackManager to the registered callback:
 *   RESULT_OK with extra "access_token" (and "granted_scopes", comma-separated) is a success; an "error_message" extra is an error; any other result is a cancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

    public static final int LOGIN_REQUEST_CODE = 0xface;
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_ACCESS_TOKEN = "access_token";
    static final String EXTRA_GRANTED_SCOPES = "granted_scopes";
    static final String EXTRA_ERROR_MESSAGE = "error_message";

    private static final LoginManager sInstance = new LoginManager();

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager,
            final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return onLoginResult(resultCode, data, callback);
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent().setClassName(activity, "com.facebook.FacebookActivity");
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, permissions == null
                ? new ArrayList<String>() : new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /** The stand-in keeps no signed-in token, so a log-out has nothing to clear. */
    public void logOut() {
    }

    private boolean onLoginResult(int resultCode, Intent data,
            FacebookCallback<LoginResult> callback) {
        String error = data != null ? data.getStringExtra(EXTRA_ERROR_MESSAGE) : null;
        String token = data != null ? data.getStringExtra(EXTRA_ACCESS_TOKEN) : null;
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (resultCode == Activity.RESULT_OK && token != null) {
            callback.onSuccess(new LoginResult(new AccessToken(token),
                    scopes(data.getStringExtra(EXTRA_GRANTED_SCOPES))));
        } else {
            callback.onCancel();
        }
        return true;
    }

    private static Set<String> scopes(String commaSeparated) {
        Set<String> scopes = new HashSet<>();
        if (!TextUtils.isEmpty(commaSeparated)) {
            scopes.addAll(Arrays.asList(commaSeparated.split(",")));
        }
        return scopes;
    }
}
