/*
 * Tracks device connectivity, sorts it into a `NetworkState`, and announces each change in three
 * ways: a broadcast `Intent`, a Segment event, and an Otto bus post. The constructor reads the
 * initial state, registers a connectivity receiver, and registers itself on the bus. Each system
 * broadcast re-queries `ConnectivityManager` and goes through `setNetworkState`, which emits only
 * when the state differs from the stored one. New bus subscribers get the current state from the
 * `@Produce` method.
 */
package com.weltatia.mywheel.service.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.cloud.thirdparty.SegmentUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NetworkMonitor {

    private static final String LOG_TAG = NetworkMonitor.class.getSimpleName();

    public Context mContext;
    public Bus mBus;

    public static final String NETWORK_STATE_UPDATE = "NETWORK_STATE_UPDATE";
    public static final String EXTRA_NETWORK_STATE = "EXTRA_NETWORK_STATE";

    public static final String EXTRA_IS_CONNECTED = "EXTRA_IS_CONNECTED";

    /**
     * The default is replaced in the constructor before the receiver is registered.
     */
    private NetworkState mCurrentNetworkState = NetworkState.NOT_CONNECTED;

    private final ConnectivityManager mConnectivityManager;

    @Inject
    public NetworkMonitor(Context context, Bus bus){
        mContext = context;
        mBus = bus;

        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Read before registering the receiver. If the receiver fires at once with the same state,
        // `setNetworkState` sees no change and sends nothing.
        mCurrentNetworkState = getCurrentNetworkState();
        mContext.registerReceiver(mNetworkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Registered so the producer below answers new subscribers.
        mBus.register(this);
    }

    /**
     * Produces the current network state for newly registered subscribers so they don't miss it
     */
    @Produce
    public NetworkChangeEvent produceCurrentNetworkState() {
        // Queries connectivity afresh instead of returning `mCurrentNetworkState`.
        return new NetworkChangeEvent(isConnected(), getCurrentNetworkState());
    }

    private final BroadcastReceiver mNetworkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent contents are ignored; the state is always re-derived from
            // `ConnectivityManager`.
            setNetworkState(getCurrentNetworkState());
        }
    };

    private void setNetworkState(NetworkState state) {
        // Repeated broadcasts with the same state, such as WIFI then WIFI, emit nothing.
        if (mCurrentNetworkState != state) {
            mCurrentNetworkState = state;

            Intent intent = new Intent(NETWORK_STATE_UPDATE);
            // Sent as the enum ordinal, so receivers depend on the declaration order of
            // `NetworkState`.
            intent.putExtra(EXTRA_NETWORK_STATE, mCurrentNetworkState.ordinal());
            // Every state other than NOT_CONNECTED counts as connected, including CELLULAR_ONLY.
            boolean isConnected = mCurrentNetworkState != NetworkState.NOT_CONNECTED;
            intent.putExtra(EXTRA_IS_CONNECTED, isConnected);

            mContext.sendBroadcast(intent);
            SegmentUtils.networkStateChangeEvent(mContext);
            mBus.post(new NetworkChangeEvent(isConnected, mCurrentNetworkState));

            SpLog.i(LOG_TAG,"Broadcasting new network state: " + mCurrentNetworkState);
        }
    }

    public NetworkState getState(){
        return mCurrentNetworkState;
    }

    /**
     * Returns only three of the four enum values. A connected network that is not Wi-Fi, of any
     * type, maps to CELLULAR_ONLY.
     */
    private NetworkState getCurrentNetworkState() {
        if (!isConnected()) {
            return NetworkState.NOT_CONNECTED;
        } else if (isWifiConnected()) {
            return NetworkState.WIFI;
        } else {
            return NetworkState.CELLULAR_ONLY;
        }
    }

    public boolean isConnected() {
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        // False when there is no active network.
        return networkInfo != null && networkInfo.isConnected();

    }

    public boolean isWifiConnected() {
        // Checks the Wi-Fi network specifically, whether or not it is the active one.
        NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Immutable snapshot posted on the bus and returned by the producer.
     */
    public static class NetworkChangeEvent {
        private final boolean mIsConnected;
        private final NetworkState mNetworkState;

        public NetworkChangeEvent(boolean isConnected, NetworkState networkState) {
            mIsConnected = isConnected;
            mNetworkState = networkState;
        }

        public boolean isConnected() {
            return mIsConnected;
        }

        public NetworkState getNetworkState() {
            return mNetworkState;
        }
    }
}
