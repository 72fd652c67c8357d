/*
 * Keeps the current user's wheel access requests in step with the server and publishes them on the
 * Otto bus. A NewUserEvent sets the current user and starts a sync, and network changes and
 * successful create or patch calls start one too. syncRequests fetches the list, stores it per
 * user id in mUserToRequests and posts a WheelAccessRequestEvent. The @Produce method hands the
 * stored list to each new subscriber, and mIsSyncing allows only one fetch in flight.
 */
package com.weltatia.mywheel.service.cloud.data;

import android.content.Context;
import android.text.TextUtils;

import retrofit2.Response;

import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.api_client.SpCallback;
import com.weltatia.mywheel.service.cloud.models.ApiV2ListResponse;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.service.cloud.models.wheel.WheelAccessRequest;
import com.weltatia.mywheel.service.phone.NetworkMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class WheelAccessRequestManager {

    public static final String KEY_ACCESS_REQUEST_RESULT = "KEY_ACCESS_REQUEST_RESULT";
    public static final String KEY_REQUEST_ID = "KEY_REQUEST_ID";
    public static final int NOTIFICATION_ID = 55;
    private static final String LOG_TAG = WheelAccessRequestManager.class.getSimpleName();
    private static final String USER_TO_REQUEST_FILENAME = "user_to_request";
    /**
     * Maps a user id to that user's last fetched request list, and is created under the
     * user_to_request name.
     */
    protected final PersistenceMap<String, ArrayList<WheelAccessRequest>> mUserToRequests;
    public Context mContext;
    public Bus mBus;
    public AndroidApiClient mAndroidApiClient;
    public WheelManager mWheelManager;
    /**
     * True while a fetch is in flight; both callbacks clear it so a later trigger can start a new
     * fetch.
     */
    protected boolean mIsSyncing = false;
    protected User mCurrentUser;

    @Inject
    public WheelAccessRequestManager(Context context, Bus bus, AndroidApiClient androidApiClient,
                                     WheelManager wheelManager) {
        mContext = context;
        mBus = bus;
        mAndroidApiClient = androidApiClient;
        mWheelManager = wheelManager;
        mUserToRequests = new PersistenceMap<>(USER_TO_REQUEST_FILENAME, mContext);
        // Registering in the constructor makes the subscribers and the producer live as soon as
        // the object is built.
        mBus.register(this);
    }

    @Subscribe
    public void onDifferentUser(SpUserManager.NewUserEvent userEvent) {
        mCurrentUser = userEvent.getUser();
        syncRequests();
    }

    public static class WheelAccessRequestEvent {
        public final List<WheelAccessRequest> requests;

        public WheelAccessRequestEvent(List<WheelAccessRequest> requests) {
            this.requests = requests;
        }
    }

    @Subscribe
    public void onNetworkChange(NetworkMonitor.NetworkChangeEvent event) {
        syncRequests();
    }

    @Produce
    public WheelAccessRequestEvent produceCurrentAccessRequests() {
        // With no user yet, or no cached list for the user, subscribers get an empty list rather
        // than null.
        if (mCurrentUser == null || mUserToRequests.get(mCurrentUser.getUserId()) == null) {
            return new WheelAccessRequestEvent(new ArrayList<WheelAccessRequest>());
        }
        return new WheelAccessRequestEvent(mUserToRequests.get(mCurrentUser.getUserId()));
    }

    /**
     * The wheel is sent as the API resource URL built from wheelId, not as the bare id. The
     * handler is told of success before the resync starts. A failure wraps the Throwable in an
     * Exception and does not resync.
     */
    public void createRequest(String wheelId, int status, String requester_email_address, final IResultHandler<Void> handler) {
        WheelAccessRequest request = new WheelAccessRequest();
        request.wheel = mAndroidApiClient.getResourcelUrl("wheels", wheelId);
        request.status = status;
        request.requester_email_address = requester_email_address;

        mAndroidApiClient.createWheelAccessRequest(request, new SpCallback<Void>(false) {
            @Override
            public void onActualSuccess(Response<Void> response) {
                handler.handleResult(null);
                syncRequests();
            }

            @Override
            public void onActualFailure(Throwable e) {
                handler.handleException(new Exception(e));
                SpLog.i(LOG_TAG, "Create wheel access request failed", e);
            }
        });
    }

    public void patchRequest(final String requestId, final int status) {
        WheelAccessRequest request = new WheelAccessRequest();
        request.status = status;
        // Only the status field is set on the patch body; a failure is logged and not retried.
        mAndroidApiClient.patchWheelAccessRequest(requestId, request, new SpCallback<Void>(false) {

            @Override
            public void onActualSuccess(Response<Void> response) {
                // Status 2 grants access, so the wheel list has changed
                if (2 == status) {
                    mWheelManager.syncWheels();
                }
                syncRequests();
            }

            @Override
            public void onActualFailure(Throwable e) {
                SpLog.i(LOG_TAG, "failed to patch wheel access request");
            }
        });
    }

    /**
     * Returns at once when there is no user or a fetch is already running, so a trigger during a
     * fetch is dropped rather than queued. Example: a fetch for user A is running when user B
     * signs in. onDifferentUser sets B, but its syncRequests call returns early. A's reply is
     * stored under A and the flag clears. Because A no longer matches the current user, the method
     * calls itself and fetches for B.
     */
    public synchronized void syncRequests() {
        if (mCurrentUser == null || mIsSyncing) {
            return;
        }
        mIsSyncing = true;
        // The id is captured now so the reply is stored under the user it was fetched for, even if
        // the current user changes meanwhile.
        final String userId = mCurrentUser.getUserId();
        mAndroidApiClient.getWheelAccessRequests(new SpCallback<ApiV2ListResponse<WheelAccessRequest>>(false) {

            @Override
            public void onActualSuccess(Response<ApiV2ListResponse<WheelAccessRequest>> response) {
                ArrayList<WheelAccessRequest> requests = new ArrayList<>(Arrays.asList(response.body().results));
                mUserToRequests.put(userId, requests);
                mIsSyncing = false;
                if (mCurrentUser != null && TextUtils.equals(userId, mCurrentUser.getUserId())) {
                    mBus.post(new WheelAccessRequestEvent(requests));
                } else {
                    syncRequests();
                }
            }

            @Override
            public void onActualFailure(Throwable e) {
                SpLog.i(LOG_TAG, "Unable to download wheel access requests", e);
                // A failed fetch leaves the cached list unchanged and posts nothing.
                mIsSyncing = false;
            }
        });
    }
}
