package com.weltatia.mywheel.service.cloud.data;

import android.content.Context;

import retrofit2.Response;

import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.api_client.SpCallback;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.service.phone.NetworkMonitor;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Uploads the firebase push token to the backend for the logged in user.
 * Keeps the token stored and re-sends it when sending fails or no user is logged in.
 */
@Singleton
public class PushTokenSyncer {

    /**
     * Uploads the stored token whenever a user is set and the network comes back.
     */
    private final static String LOG_TAG = PushTokenSyncer.class.getSimpleName();

    private static final String PREF_KEY_FCM_TOKEN  = "PREF_KEY_FCM_TOKEN";

    public Context mContext;
    public AndroidApiClient mAndroidApiClient;

    public Bus mBus;

    public User mUser;

    public SharedPrefUtils mSharedPrefUtils;

    @Inject
    public PushTokenSyncer(Context context,
                           AndroidApiClient androidApiClient,
                           Bus bus,
                           SharedPrefUtils sharedPrefUtils){
        mContext = context;
        mAndroidApiClient = androidApiClient;
        mBus = bus;
        mSharedPrefUtils = sharedPrefUtils;

        // Registered in the constructor, so the instance stays subscribed for its whole life.
        mBus.register(this);
    }

    @Subscribe
    public void onNetworkChange(NetworkMonitor.NetworkChangeEvent event){
        if (event.isConnected()) {
            // A reconnect retries any token still stored after an earlier failure.
            syncToken();
        }
    }


    @Subscribe
    public void onNewUser(SpUserManager.NewUserEvent event){
        // The user is set before syncing, so a token saved while logged out is uploaded now.
        mUser = event.getUser();
        syncToken();
    }

    @Subscribe
    public void onUserLogout(SpUserManager.UserLogoutEvent event){
        // Cleared before the thread starts, so a token arriving later is stored rather than
        // uploaded.
        mUser = null;
        // Delete the firebase token whenever the user logs out
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                    FirebaseInstanceId.getInstance().getToken();
                } catch (IOException io){
                    SpLog.e(LOG_TAG, "Error deleting firebase token", io);
                }
            }
        }).start();

    }


    private void syncToken() {
        // No need of syncing the token if the user is not logged in
        if (mUser != null) {
            // An empty string means no token is pending.
            String token = mSharedPrefUtils.getString(PREF_KEY_FCM_TOKEN, "");
            if (!"".equals(token)) {
                addToken(token);
            }
        }
    }

    /**
     * The token stays in preferences until an upload succeeds. Success clears it to "".
     */
    public void addToken(final String token) {
        if (mUser == null) {
            // No user logged in, keep the token until one is
            mSharedPrefUtils.save(PREF_KEY_FCM_TOKEN, token);
        } else {
            // If the user exists then always add the token
            mAndroidApiClient.createPushToken(token, new SpCallback<Void>(false) {
                @Override
                public void onActualSuccess(Response<Void> response) {
                    SpLog.d(LOG_TAG, "Successfully updated firebase token");
                    // Clear the stored token once it was uploaded
                    mSharedPrefUtils.save(PREF_KEY_FCM_TOKEN, "");
                }

                @Override
                public void onActualFailure(Throwable ex) {
                    SpLog.d(LOG_TAG, "Failed to upload firebase token", ex);
                    // Keep the token to retry later
                    mSharedPrefUtils.save(PREF_KEY_FCM_TOKEN, token);
                }
            });
        }
    }
}
