/*
 * Wheel search screen. onCreate caches the host activity, injects dependencies through its Dagger
 * component and registers with the Otto bus. onCreateView builds the device list, then either
 * shows the enable-Bluetooth panel or starts a search, depending on whether Bluetooth is on. After
 * that, bus events drive the UI: discovery start and stop swap the spinner and the search button,
 * Bluetooth changes switch panels, a failed connection shows a toast, and any access level other
 * than UNAUTHORIZED opens the ride screen and finishes the host. The handlers touch bound views,
 * so they rely on onCreateView having run.
 */
package com.weltatia.mywheel.sharedui.common;

import android.app.Activity;
import android.app.ActivityOptions;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider;
import com.weltatia.mywheel.service.bluetooth.WheelAuthManager;
import com.weltatia.mywheel.service.bluetooth.models.WheelAccessLevel;
import com.weltatia.mywheel.sharedui.device.DeviceRecyclerAdapter;
import com.weltatia.mywheel.sharedui.device.DeviceRecyclerDivider;
import com.weltatia.mywheel.sharedui.device.SpBluetoothDevice;
import com.victor.loading.rotate.RotateLoading;

import javax.inject.Inject;

import jp.wasabeef.recyclerview.animators.FadeInDownAnimator;

public class ConnectionFragment extends Fragment {

    /**
     * Immutable name and MAC address pair for a wheel chosen as the default.
     */
    public static class UserSetDefaultWheelFromPromptEvent {
        private final String mName;
        private final String mMacAddress;

        public UserSetDefaultWheelFromPromptEvent(final String name, final String macAddress) {
            mName = name;
            mMacAddress = macAddress;
        }

        public String getName() {
            return mName;
        }

        public String getMacAddress() {
            return mMacAddress;
        }
    }

    /**
     * Injected here, but onCreateView replaces it with the inflater's context before the
     * RecyclerView setup uses it.
     */
    @Inject public Context mContext;
    @Inject public com.squareup.otto.Bus mBus;
    @Inject public SpDeviceConnectionManager mSpDeviceConnectionManager;
    @Inject public SpDeviceManagerProvider mSpDeviceManagerProvider;

    @Bind(R.id.scan_device_list) RecyclerView mScanDeviceList;
    @Bind(R.id.enable_bluetooth_button) Button mEnableBluetoothButton;
    @Bind(R.id.search_for_wheels_button) Button mSearchForWheelsButton;
    @Bind(R.id.searching_for_wheels_container) LinearLayout mScanProgressLayout;
    @Bind(R.id.rotating_loading_bar) RotateLoading mRotatingLoadingBar;
    @Bind(R.id.no_wheels_found_text) TextView mNoWheelsFound;
    @Bind(R.id.enable_bluetooth_container) View mEnableBluetoothContainer;
    @Bind(R.id.scan_list_container) View mScanListContainer;
    public View mLayout;

    /**
     * The same 200 ms is applied to all four item animator durations in initRecyclerView.
     */
    private static final int DEVICE_LIST_ANIMATION_DURATION_IN_MS = 200;

    /**
     * Opaque ARGB colour, drawn over the enable button's background with SRC_ATOP.
     */
    private static final int SP_LIGHT_RED = 0xffe20613;

    private DeviceRecyclerAdapter mScanDeviceRecyclerAdapter;
    public Activity mActivity;

    /**
     * Request code 55. It is sent through the activity, so the result arrives in the activity's
     * onActivityResult, not in this fragment's.
     */
    private final static int RESULT_ENABLE_BLUETOOTH = 55;

    @OnClick(R.id.enable_bluetooth_button)
    public void onEnableBluetooth() {
        // Asks the system to show its dialog for turning Bluetooth on; a later state change
        // reaches onBluetoothChange.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        mActivity.startActivityForResult(enableBtIntent, RESULT_ENABLE_BLUETOOTH);
    }

    @OnClick(R.id.search_for_wheels_button)
    public void onSearchAgain() {
        // Restarts the spinner before the new search; the discovery-started event then hides the
        // button and shows the progress layout.
        mRotatingLoadingBar.start();
        mSpDeviceConnectionManager.determineSearchMethod();
        mScanDeviceList.setVisibility(View.VISIBLE);
    }

    public static ConnectionFragment newInstance() {
        return new ConnectionFragment();
    }

    // ride screen opens when wheel connects
    @Subscribe
    public void onAccessLevelChange(final WheelAuthManager.AccessLevelEvent event) {
        // Any granted level, not only the highest, leaves this screen.
        if (event.getAccessLevel() != WheelAccessLevel.UNAUTHORIZED) {
            openRideScreen();
        }
    }

    @Subscribe
    public void onWheelDiscoveryStarted(final SpDeviceConnectionManager.WheelDiscoveryStartedEvent event) {
        // View updates are posted to the main thread, whichever thread posted the event.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sets the text while the button is hidden, so it reads "search again" when it
                // reappears after this scan.
                mSearchForWheelsButton.setText(mActivity.getString(R.string.search_again));
                mSearchForWheelsButton.setVisibility(View.GONE);
                mScanProgressLayout.setVisibility(View.VISIBLE);
                mNoWheelsFound.setVisibility(View.GONE);
            }
        });
    }

    @Subscribe
    public void onWheelDiscoveryStopped(final SpDeviceConnectionManager.WheelDiscoveryStoppedEvent event) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The no-wheels text appears only if the adapter holds no devices when discovery
                // ends.
                if (mScanDeviceRecyclerAdapter.getItemCount() == 0) {
                    mNoWheelsFound.setVisibility(View.VISIBLE);
                }
                mScanProgressLayout.setVisibility(View.GONE);
                mRotatingLoadingBar.stop();
                mSearchForWheelsButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Subscribe
    public void onWheelConnectionFailed(final SpDeviceConnectionManager.DeviceConnectionFailedEvent event) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the manager's error message for a long toast on the UI thread.
                Toast.makeText(mActivity, event.getErrorMsg(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Subscribe
    public void onBluetoothChange(final SpDeviceConnectionManager.BluetoothStateEvent event) {
        if (event.isOn()) {
            hideBluetoothDisabled();
        } else {
            showBluetoothDisabled();
        }
    }

    /**
     * Switches to the list, clears old results and then starts a new search, so stale devices
     * never mix with new ones.
     */
    private void hideBluetoothDisabled() {
        mEnableBluetoothContainer.setVisibility(View.GONE);
        mScanListContainer.setVisibility(View.VISIBLE);
        mRotatingLoadingBar.start();
        mScanDeviceRecyclerAdapter.clear();
        mSpDeviceConnectionManager.determineSearchMethod();
    }

    public void showBluetoothDisabled() {
        mEnableBluetoothContainer.setVisibility(View.VISIBLE);
        mScanListContainer.setVisibility(View.GONE);
        // Stops any running LE scan while Bluetooth is off.
        mSpDeviceConnectionManager.requestLeStopScanning();
    }

    /**
     * Always finishes the host activity. It starts the ride screen, with a slide-up animation,
     * only when the wheel is not in its bootloader.
     */
    public void openRideScreen() {
        if (!mSpDeviceManagerProvider.getWheelDataServiceCollector().isInBootloader()) {
            final Intent intent = new Intent(mActivity, RideScreenActivity.class);

            Bundle bundle = ActivityOptions.makeCustomAnimation(mActivity.getApplicationContext(),
                    R.anim.slide_up_from_bottom,
                    R.anim.slide_up_out).toBundle();

            mActivity.startActivity(intent, bundle);
        }

        mActivity.finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached before injection; the cast below requires the host to be a CoreServiceActivity,
        // or it throws ClassCastException.
        mActivity = this.getActivity();

        ((CoreServiceActivity) getActivity()).getSpDaggerComponent().inject(this);

        // Registers after injection, because mBus is null until inject() runs.
        mBus.register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistered here, matching registration in onCreate, so no events reach a destroyed
        // fragment.
        mBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.connection_fragment, container, false);

        mContext = inflater.getContext();

        ButterKnife.bind(this, mLayout);

        // This icon has no @Bind field, so it is looked up directly and tinted grey.
        final ImageView enableBluetoothIcon = (ImageView)mLayout.findViewById(R.id.enable_bluetooth_image);
        enableBluetoothIcon.setColorFilter(mActivity.getResources().getColor(R.color.grey_10));

        mEnableBluetoothButton.getBackground().setColorFilter(SP_LIGHT_RED, PorterDuff.Mode.SRC_ATOP);

        // The adapter gets this fragment, the bus and the activity; it must exist before the panel
        // choice below, because hideBluetoothDisabled clears it.
        mScanDeviceRecyclerAdapter = new DeviceRecyclerAdapter(this, mBus, mActivity);
        mScanDeviceList.setAdapter(mScanDeviceRecyclerAdapter);

        initRecyclerView(mScanDeviceList);

        // Chooses the first panel from the current Bluetooth state; later changes come through
        // onBluetoothChange.
        if (mSpDeviceConnectionManager.isEnabled()) {
            hideBluetoothDisabled();
        } else {
            showBluetoothDisabled();
        }

        return mLayout;
    }

    private void initRecyclerView(final RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setItemAnimator(new FadeInDownAnimator());
        recyclerView.addItemDecoration(new DeviceRecyclerDivider(mContext, DeviceRecyclerDivider.VERTICAL_LIST));

        recyclerView.getItemAnimator().setAddDuration(DEVICE_LIST_ANIMATION_DURATION_IN_MS);
        recyclerView.getItemAnimator().setRemoveDuration(DEVICE_LIST_ANIMATION_DURATION_IN_MS);
        recyclerView.getItemAnimator().setMoveDuration(DEVICE_LIST_ANIMATION_DURATION_IN_MS);
        recyclerView.getItemAnimator().setChangeDuration(DEVICE_LIST_ANIMATION_DURATION_IN_MS);
    }

    /**
     * Unwraps the list item to its underlying device before asking the manager to connect.
     */
    public void requestLeConnect(final SpBluetoothDevice spBluetoothDevice) {
        mSpDeviceConnectionManager.requestLeConnect(spBluetoothDevice.getDevice());
    }
}
