/*
 * Keeps track of the signed-in user, who is stored only through SharedPrefUtils and re-read from
 * there on each access. Most changes go through setCurrentUser. A user is saved and NewUserEvent
 * or UserPropertyChangedEvent is posted on the Otto bus only when their privacy policy is accepted
 * and less than a year old; otherwise UserConsentRequestEvent is posted. Passing null wipes the
 * saved user and posts UserLogoutEvent. Login, registration, sync and save requests go to
 * AndroidApiClient, and their results come back through setCurrentUser and the caller's
 * IResultHandler. Bus events for network changes, lost tokens, verified emails and wheel
 * disconnects trigger a sync, a logout or a local update. Logout also arms a five-second Handler
 * fallback that clears the user if the server never answers.
 */
package com.weltatia.mywheel.service.cloud.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import retrofit2.Response;

import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.api_client.DownloadFileTask;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.api_client.SpCallback;
import com.weltatia.mywheel.service.cloud.models.shared.PrivacyPolicy;
import com.weltatia.mywheel.service.cloud.models.shared.ServerResponse;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.service.cloud.thirdparty.SegmentUtils;
import com.weltatia.mywheel.service.phone.NetworkMonitor;
import com.weltatia.mywheel.sharedui.common.BadgeManager;
import com.weltatia.mywheel.ui.PopupHandler;

import java.util.Calendar;
import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Class for managing the current user
 */
@Singleton
public class SpUserManager {
    public static final String LOG_TAG = SpUserManager.class.getSimpleName();
    /**
     * downloadLatestAvatarForCurrentUser skips the download when the user's avatar equals this
     * URL.
     */
    private static final String DEFAULT_AVATAR_URI = "https://weltatia.s3.amazonaws.com/profile/weltatia.png";
    /**
     * Joined with System.currentTimeMillis() to name each downloaded avatar file, so downloads
     * started in different milliseconds get different names.
     */
    private static final String AVATAR_FILENAME_PREFIX = "avatar_";
    /**
     * Delay before mClearCurrentUserOp clears the user if neither logout callback has done so
     * first.
     */
    private static final int TIMEOUT_LOGOUT_IN_MS = 5000;
    /**
     * Written true when a user is saved and false by setCurrentUser(null); loadCurrentUser's
     * failure path reads it to decide whether to end the session.
     */
    public static final String PREF_KEY_LOGGED_IN = "PREF_KEY_LOGGED_IN";

    /**
     * Passed to SegmentUtils.userLoginEvent with the outcome; registration uses REGISTER_VIA_EMAIL
     * through handleLoginSuccess.
     */
    public enum LoginType {
        FACEBOOK,
        GOOGLE,
        EMAIL,
        REGISTER_VIA_EMAIL
    }

    /**
     * Posted by setCurrentUser instead of saving; it carries the user whose policy is not accepted
     * or is older than a year, and that user stays unsaved.
     */
    public static class UserConsentRequestEvent {
        private final User mUser;

        public UserConsentRequestEvent(User mUser) {
            this.mUser = mUser;
        }

        public User getUser() {
            return mUser;
        }
    }

    /**
     * Posted on every setCurrentUser(null), even when no user was saved before; only code in this
     * package can construct it.
     */
    public static class UserLogoutEvent {
        UserLogoutEvent() {

        }
    }

    /**
     * Posted when a user is saved and no user was saved before; it is also produced for new
     * subscribers, with a null user when none is saved.
     */
    public static class NewUserEvent {
        private final User mUser;

        public NewUserEvent(User mUser) {
            this.mUser = mUser;
        }

        public User getUser() {
            return mUser;
        }
    }

    public static class UserPropertyChangedEvent {
        private final User mUser;

        public UserPropertyChangedEvent(User mUser) {
            this.mUser = mUser;
        }

        public User getUser() {
            return mUser;
        }
    }

    /**
     * Carries the local name of the downloaded avatar file; produceCurrentAvatar uses an empty
     * string when no user is saved.
     */
    public static class UserAvatarUpdateEvent {
        private final String mFilename;

        public UserAvatarUpdateEvent(String filename) {
            this.mFilename = filename;
        }

        public String getFilename() {
            return mFilename;
        }
    }

    /**
     * Created on the thread that constructs the manager and bound to that thread's Looper; it runs
     * the delayed logout fallback.
     */
    protected Handler mHandler = new Handler();
    /**
     * A single shared instance, so clearCurrentUser can cancel the pending fallback with
     * removeCallbacks.
     */
    private Runnable mClearCurrentUserOp = new Runnable() {
        @Override
        public void run() {
            clearCurrentUser();
        }
    };

    public Context mContext;

    public AndroidApiClient mAndroidApiClient;

    public NetworkMonitor mNetworkMonitor;

    public Bus mBus;

    public SharedPrefUtils mSharedPrefUtils;

    public BadgeManager mBadgeManager;

    @Inject
    public SpUserManager(Context context, AndroidApiClient apiClient,
                         NetworkMonitor networkMonitor,
                         Bus bus,
                         SharedPrefUtils sharedPrefUtils,
                         BadgeManager badgeManager) {
        mContext = context;
        mAndroidApiClient = apiClient;
        mNetworkMonitor = networkMonitor;
        mBus = bus;
        mSharedPrefUtils = sharedPrefUtils;
        mBadgeManager = badgeManager;

        // Activates the @Subscribe and @Produce methods below; Otto also delivers the produced
        // events to subscribers that are already registered.
        mBus.register(this);

        // load user from shared prefs
        loadCurrentUser();

        // download avatar
        downloadLatestAvatarForCurrentUser(null);
    }

    /**
     * Fires on every network change, but updateUserState syncs only when a user is saved and the
     * network is connected.
     */
    @Subscribe
    public void onNetworkChange(NetworkMonitor.NetworkChangeEvent networkChangeEvent) {
        updateUserState();
    }

    /**
     * Losing the token forces a full logout with no result handler.
     */
    @Subscribe
    synchronized public void onUnableToGetUserToken(AndroidApiClient.UnableToGetUserTokenEvent unableToGetUserTokenEvent) {
        logOutCurrentUser(null);
    }

    @Subscribe
    public void onWheelConnectionStateEvent(SpDeviceConnectionManager.WheelUiConnectionStateEvent wheelUiConnectionStateEvent) {
        // Only a disconnect has an effect, which is to clear the wheel-update badge; every other
        // state is ignored.
        switch(wheelUiConnectionStateEvent.getState()) {
            case DISCONNECTED:
                mBadgeManager.setWheelUpdateStatus(false);
                break;

            default:
                // do nothing
                break;
        }
    }

    @Subscribe
    public void onEmailVerifiedEvent(VerifyEmailHandler.EmailVerifiedEvent event) {
        // The verified user is saved back through setCurrentUser, so the privacy-policy check runs
        // again and UserPropertyChangedEvent follows only if it passes.
        User currentUser = getCurrentUser();
        if(currentUser != null) {
            currentUser.setVerified(true);
            setCurrentUser(currentUser);
        }
    }

    @Produce
    public NewUserEvent produceCurrentUser() {
        User user = getCurrentUser();
        // When no user is saved, the event carries null.
        return (user == null) ? new NewUserEvent(null) : new NewUserEvent(user);
    }

    @Produce
    public UserAvatarUpdateEvent produceCurrentAvatar() {
        return (getCurrentUser() == null) ? new UserAvatarUpdateEvent("") : new UserAvatarUpdateEvent(getAvatarFileName());
    }

    public String getAvatarFileName() {
        return mSharedPrefUtils.getAvatarFilename();
    }

    /**
     * There is no in-memory copy: each call reads the saved preferences, so a user that
     * setCurrentUser refused to save is never returned here.
     */
    public User getCurrentUser() {

        return mSharedPrefUtils.getUser();
    }

    void clearCurrentUser() {
        // This guard turns the second of two clears into a no-op, for example the fallback timer
        // followed by finalizeLogout.
        if(getCurrentUser() == null) return;

        // The outgoing user is kept as the previous user before the wipe.
        mSharedPrefUtils.savePreviousUser(getCurrentUser());
        setCurrentUser(null);
        updateUserState();
        // Cancels a pending fallback so it cannot fire after this clear; when the fallback itself
        // is running, the removal has nothing to remove.
        mHandler.removeCallbacks(mClearCurrentUserOp);
    }

    /**
     * Load an existing valid user from shared preferences
     */
    synchronized void loadCurrentUser() {
        // A saved user goes back through setCurrentUser, which rechecks the policy. A policy now
        // older than a year posts a consent request instead. Otherwise, because the saved user is
        // also the old user, UserPropertyChangedEvent is posted rather than NewUserEvent.
        User prefUser = mSharedPrefUtils.getUser();
        if (prefUser != null) {
            setCurrentUser(prefUser);
        } else {
            SpLog.e(LOG_TAG, "Error: A user has not been saved to Shared Prefs");
            // make api request to get user data
            mAndroidApiClient.getUser(new SpCallback<ServerResponse<User>>(true) {
                @Override
                public void onActualSuccess(Response<ServerResponse<User>> response) {
                    User newUser = response.body().getPayload();
                    setCurrentUser(newUser);
                }

                @Override
                public void onActualFailure(Throwable t) {
                    SpLog.e(LOG_TAG, "Error: Failed to get user from API", t);
                    // A failed fetch ends a session marked logged in like a logout (UserLogoutEvent
                    // is posted); a new user, never signed in, and one who signed in meanwhile stay.
                    if (getCurrentUser() == null && mSharedPrefUtils.getBool(PREF_KEY_LOGGED_IN, false)) setCurrentUser(null);
                }
            });
        }
    }

    /**
     * Set the current user, or clear the saved user when null
     */
    public void setCurrentUser(User user) {
        // The null path clears both the flag and the user and posts the logout event on every
        // call.
        if (user == null) {
             // wipe saved user when logging out or failing to log in
            mSharedPrefUtils.save(PREF_KEY_LOGGED_IN, false);
            mSharedPrefUtils.saveUser(null);
            mBus.post(new UserLogoutEvent());
        } else {
            // Read before saving: null means this is a login, and it decides whether NewUserEvent
            // or UserPropertyChangedEvent follows.
            User oldUser = getCurrentUser();
            // Both conditions must hold. An accepted policy modified thirteen months ago fails the
            // date check, so a consent request is posted and the previously saved user stays as it
            // was.
            if(user.getPrivacyPolicy().isAccepted() && privacyPolicyIsNotExpired(user.getPrivacyPolicy())) {
                // only save user to shared prefs when they've accepted a current privacy policy
                mSharedPrefUtils.save(PREF_KEY_LOGGED_IN, true);
                SpLog.d(LOG_TAG, "Setting current user to " + user.getUserId());
                mSharedPrefUtils.saveUser(user);
                
                if(oldUser == null) {
                    // this is a login
                    broadcastUser(user);
                } else {
                    // update current user
                    broadcastUserUpdate(user);
                }
            } else {
                // post privacy policy consent event
                mBus.post(new UserConsentRequestEvent(user));
            }
        }
    }

    /**
     * Adds one year to modifiedAt and compares the result with the current time. For example, a
     * policy modified eleven months ago has its one-year point one month ahead, so this returns
     * true; at thirteen months it returns false. A missing date counts as expired.
     */
    protected boolean privacyPolicyIsNotExpired(PrivacyPolicy privacyPolicy) {
        if(privacyPolicy.getModifiedAt() == null) {
            return false;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(privacyPolicy.getModifiedAt());
        cal.add(Calendar.YEAR, 1);
        return cal.getTime().after(new Date());
    }

    /**
     * Pushes local offline changes of the user if there are any,
     * otherwise gets the user from the api
     */
    public void syncUser(User user, IResultHandler<User> resultHandler) {
        // The offline-changes flag picks the direction: pending local edits are pushed through
        // saveUser, which is not silent and so posts a toast; otherwise the server copy is pulled.
        if(user.hasOfflineChanges) {
            saveUser(user, resultHandler);
        } else {
            getUpdatedUserFromApi(user, resultHandler);
        }
    }

    /**
     * Attempt to get an updated user object from our API service (cloud)
     */
    void getUpdatedUserFromApi(User user, final IResultHandler<User> resultHandler) {
        // only allow user updates if local changes are reflected in this user
        if(user.hasOfflineChanges) {
            // Refusing the pull keeps unsynced local edits from being overwritten by the server
            // copy.
            resultHandler.handleException(new Exception("Can't get remote user when there are local " +
                    "offline changes"));
            SpLog.e(LOG_TAG, "Error: unable to get remote update for user due to pending offline changes");
            return;
        }

        SpLog.i(LOG_TAG, "Attempting to get api updates for user: " + user.getUserId());
        // getUser takes no user argument; the passed user is used only for the check above and the
        // log line.
        mAndroidApiClient.getUser(new SpCallback<ServerResponse<User>>(true) {
            @Override
            public void onActualSuccess(Response<ServerResponse<User>> response) {
                User newUser = response.body().getPayload();
                // our user object is in sync with remote store at this point
                newUser.setHasOfflineChanges(false);
                // The user is saved and broadcast before the handler runs, so the handler sees the
                // saved state.
                updateLocalUserBroadcastChanges(newUser);
                if (resultHandler != null) {
                    resultHandler.handleResult(newUser);
                }
            }

            @Override
            public void onActualFailure(Throwable t) {
                if(resultHandler != null) {
                    // The Throwable is wrapped because IResultHandler.handleException takes an
                    // Exception.
                    resultHandler.handleException(new Exception(t));
                }
                SpLog.i(LOG_TAG, "Error: unexpected exception when attempting to retrieve user from" +
                        " api",
                        t);
            }
        });
    }

    /**
     * Attempt to register a new user.  If successful, this user will be saved.
     */
    public void registerCurrentUser(String email, String password, final IResultHandler<User> handler) {
        SpLog.i(LOG_TAG, "Attempting to register user: " + email);

        // A registered user is treated like a login, which saves them, starts the avatar download
        // and tags the event REGISTER_VIA_EMAIL.
        mAndroidApiClient.registerUser(email, password, new IResultHandler<User>() {
            @Override
            public void handleResult(User newUser) {
                SpLog.i(LOG_TAG, "Adding registered user:" + newUser.getUserId());
                handleLoginSuccess(newUser, handler, LoginType.REGISTER_VIA_EMAIL);
            }

            @Override
            public void handleException(Exception e) {
                SpLog.i(LOG_TAG, "Error: unexpected exception when attempting to register current " +
                        "user", e);

                handler.handleException(e);
            }
        });
    }

    /**
     * Handle a login event by email and password
     */
    public boolean loginViaEmail(String email, String password, final IResultHandler<User> handler) {
        SpLog.i(LOG_TAG, "Attempting to log in user: " + email);
        // The result arrives later through handler; the return value is always true and says
        // nothing about the outcome.
        mAndroidApiClient.loginViaEmail(email, password, new LoginResultHandler(LoginType.EMAIL,
                handler));
        return true;
    }

    /**
     * Handle a login via facebook
     */
    public void loginViaFacebook(String facebookAccessToken, final IResultHandler<User> handler) {
        SpLog.i(LOG_TAG, "Attempting to log in user via Facebook");
        mAndroidApiClient
                .loginViaFacebook(facebookAccessToken, new LoginResultHandler(LoginType.FACEBOOK,
                        handler));
    }

    /**
     * Handle a login via google
     */
    public void loginViaGoogle(String idToken, final IResultHandler<User> handler) {
        SpLog.i(LOG_TAG, "Attempting to log in user with Google");
        mAndroidApiClient
                .loginViaGoogle(idToken, new LoginResultHandler(LoginType.GOOGLE, handler));
    }

    /**
     * Steps run in this order: report, save, start the avatar download, call handler. The handler
     * gets the user even if setCurrentUser only posted a consent request. In that case the
     * download uses whichever user is saved, if any.
     */
    void handleLoginSuccess(User user, final IResultHandler<User> handler, LoginType loginType) {
        SpLog.i(LOG_TAG, "User logged in, adding: " + user.getUserId());
        SegmentUtils.userLoginEvent(loginType, true, mContext);
        setCurrentUser(user);
        downloadLatestAvatarForCurrentUser(null);
        handler.handleResult(user);
    }

    /**
     * The exception reaches the caller unchanged after it is logged and reported.
     */
    void handleLoginFailure(Exception e, IResultHandler<User> handler, LoginType loginType) {
        SpLog.i(LOG_TAG, "Error: unexpected exception when attempting to login via " +
                loginType.toString(), e);
        SegmentUtils.userLoginEvent(loginType, false, mContext);
        handler.handleException(e);
    }

    /**
     * Binds a login type and the caller's handler so all three login paths share
     * handleLoginSuccess and handleLoginFailure.
     */
    private class LoginResultHandler implements IResultHandler<User> {

        private final LoginType mLoginType;
        private final IResultHandler<User> mHandler;

        LoginResultHandler(LoginType loginType, IResultHandler<User> handler) {
            mLoginType = loginType;
            mHandler = handler;
        }

        @Override
        public void handleResult(User user) {
            handleLoginSuccess(user, mHandler, mLoginType);
        }

        @Override
        public void handleException(Exception e) {
            handleLoginFailure(e, mHandler, mLoginType);
        }
    }

    /**
     * The fallback is posted before the request, so the user is cleared about five seconds later
     * even if no callback arrives. In that case handler is never called and no disconnect event is
     * posted. Success and failure both finalize, so a failed server logout still clears locally.
     */
    public void logOutCurrentUser(final IResultHandler<Boolean> handler) {
        SpLog.i(LOG_TAG, "Attempting to log out");

        // clear the current user after TIMEOUT_LOGOUT_IN_MS in case the server doesn't answer
        mHandler.postDelayed(mClearCurrentUserOp, TIMEOUT_LOGOUT_IN_MS);

        mAndroidApiClient.logout(new SpCallback<ServerResponse>(true) {
            @Override
            public void onActualSuccess(Response<ServerResponse> response) {
                finalizeLogout(true, handler);
            }

            @Override
            public void onActualFailure(Throwable t) {
                SpLog.i(LOG_TAG, "Error: unexpected exception when attempting to log out current " +
                        "user", t);
                finalizeLogout(false, handler);
            }
        });
    }

    /**
     * If the fallback already cleared the user, clearCurrentUser does nothing here, but handler
     * still gets the flag and the disconnect event is still posted.
     */
    void finalizeLogout(boolean success, IResultHandler<Boolean> handler) {
        // clear the current user then inform our wheel to disconnect
        clearCurrentUser();

        if (handler != null) {
            handler.handleResult(success);
        }

        mBus.post(new SpDeviceConnectionManager.DisconnectFromConnectedDeviceEvent());
    }

    /**
     * Saves changes of the user's model object to the api and broadcasts the
     * updated user on success
     */
    public void saveUser(User user, final IResultHandler<User> handler) {
        // The non-silent variant posts a toast on both success and failure.
        saveUser(user, false, handler);
    }

    /**
     * The flag is set on the passed object, and only the success path clears it, on the server's
     * copy. silentMode suppresses just the toasts, never the handler.
     */
    public void saveUser(User user, final boolean silentMode, final IResultHandler<User> handler) {
        // the changes are offline until the server confirms them
        user.setHasOfflineChanges(true);
        // send only the acceptance flag of the privacy policy
        PrivacyPolicy privacyPolicy = new PrivacyPolicy();
        privacyPolicy.setAccepted(user.getPrivacyPolicy().isAccepted());
        user.setPrivacyPolicy(privacyPolicy);

        mAndroidApiClient.updateUser(user, new SpCallback<ServerResponse<User>>(true) {
            @Override
            public void onActualSuccess(Response<ServerResponse<User>> response) {
                User updatedUser = response.body().getPayload();
                // our user object is in sync with remote store at this point, so no offline
                // changes are necessary
                updatedUser.setHasOfflineChanges(false);

                // Save and broadcast come before the handler and the toast.
                updateLocalUserBroadcastChanges(updatedUser);
                if(handler != null) {
                    handler.handleResult(updatedUser);
                }

                if (!silentMode) {
                    mBus.post(new PopupHandler.ToastEvent(mContext.getString(R.string.updated_user_info)));
                }
            }

            @Override
            public void onActualFailure(Throwable t) {
                SpLog.i(LOG_TAG, "Error: unexpected exception while attempting to save user", t);
                if(handler != null) {
                    handler.handleException(new Exception(t));
                }
                if (!silentMode) {
                    mBus.post(new PopupHandler.ToastEvent(mContext.getString(R.string.update_user_info_failed)));
                }
            }
        });
    }

    /**
     * After the upload, the user is re-fetched so the saved record holds the new avatar URL, and
     * then that avatar is downloaded. The Boolean result is not inspected, and the re-fetch fails
     * if the current user has offline changes.
     */
    public void changeAvatar(Bitmap newImage, final IResultHandler<Void> handler) {

        mAndroidApiClient.uploadUserPicture(getCurrentUser(), newImage, new IResultHandler<Boolean>() {
            @Override
            public void handleResult(Boolean uploaded) {
                IResultHandler<User> userIResultHandler = new IResultHandler<User>() {
                    @Override
                    public void handleResult(User fetchedUser) {
                        // The fetched user is written directly here, skipping setCurrentUser's
                        // policy check and events; getUpdatedUserFromApi has already saved it
                        // once.
                        mSharedPrefUtils.saveUser(fetchedUser);
                        downloadLatestAvatarForCurrentUser(handler);
                    }

                    @Override
                    public void handleException(Exception exception) {
                        handler.handleException(exception);
                    }
                };

                getUpdatedUserFromApi(getCurrentUser(),
                        userIResultHandler);
            }

            @Override
            public void handleException(Exception exception) {
                handler.handleException(exception);
            }
        });
    }

    void downloadLatestAvatarForCurrentUser(final IResultHandler<Void> responseHandler) {
        User user = getCurrentUser();
        // Both early returns skip responseHandler entirely, so a caller such as changeAvatar
        // receives no callback when no user is saved or the avatar is the default.
        if(user == null ) return;
        // check for default avatar return
        if (DEFAULT_AVATAR_URI.equals(user.getAvatar())) {
            return;
        }

        final String avatarUrl = user.getAvatar();

        IResultHandler<DownloadFileTask.FileDownloadCompleteEvent> handler = new IResultHandler<DownloadFileTask.FileDownloadCompleteEvent>() {
            @Override
            public void handleResult(DownloadFileTask.FileDownloadCompleteEvent fileDownloadCompleteEvent) {
                // The caller is notified before onAvatarDownload records the file and posts
                // UserAvatarUpdateEvent.
                if (responseHandler != null) {
                    responseHandler.handleResult(null);
                }
                onAvatarDownload(fileDownloadCompleteEvent);
            }

            @Override
            public void handleException(Exception exception) {
                if (responseHandler != null) {
                    responseHandler.handleException(exception);
                }
            }
        };

        // The file name is the prefix plus the current millisecond clock, and the avatar URL is
        // passed to execute.
        new DownloadFileTask(
                mContext,
                null,
                AVATAR_FILENAME_PREFIX + System.currentTimeMillis(),
                false,
                handler
        ).execute(avatarUrl);
    }

    private void onAvatarDownload(DownloadFileTask.FileDownloadCompleteEvent downloadEvent) {
        // A download that finishes after logout is dropped, so no avatar file name is recorded for
        // a cleared user.
        if(getCurrentUser() == null) return;
        mSharedPrefUtils.saveAvatarFileName(downloadEvent.getFileName());
        mBus.post(new UserAvatarUpdateEvent(downloadEvent.getFileName()));
    }

    /**
     * When a user was already saved, setCurrentUser has posted UserPropertyChangedEvent and this
     * posts it again. If the policy check fails, only the second post happens, carrying an unsaved
     * user.
     */
    void updateLocalUserBroadcastChanges(User updatedUser) {
        setCurrentUser(updatedUser);
        broadcastUserUpdate(updatedUser);
    }

    void updateUserState() {
        User user = getCurrentUser();
        if (user != null) {
            // The null handler means the results of this sync surface only through bus events and
            // toasts.
            if (mNetworkMonitor.isConnected()) syncUser(user, null);
        }
    }

    /**
     * Skips posting when the bus or the user is null.
     */
    synchronized void broadcastUser(User user) {
        if (mBus != null && user != null) {
            mBus.post(new NewUserEvent(user));
        }
    }

    synchronized void broadcastUserUpdate(User user) {
        if (mBus != null && user != null) {
            mBus.post(new UserPropertyChangedEvent(user));
        }
    }
}
