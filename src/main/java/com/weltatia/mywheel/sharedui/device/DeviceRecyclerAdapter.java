/*
 * Lists Bluetooth wheels found during discovery and starts a connection when a row is tapped.
 * Events arrive on an Otto bus that is registered in the constructor and unregistered on detach
 * from the RecyclerView. Each handler hops to the activity's UI thread before touching the list or
 * the holders. A new discovery or a successful connection empties the list. A discovered device is
 * appended unless its address is already shown, and a tap disables every row until a disconnect or
 * failure resets them.
 */
package com.weltatia.mywheel.sharedui.device;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.cloud.thirdparty.SegmentUtils;
import com.weltatia.mywheel.sharedui.common.ConnectionFragment;

import java.util.ArrayList;
import java.util.List;

public class DeviceRecyclerAdapter extends RecyclerView.Adapter<DeviceHolder>
        implements IConnectRequestCB
{

    private final Bus                       mBus;
    protected List<SpBluetoothDevice>       mDeviceList             = new ArrayList<>();
    protected ConnectionFragment            mConnectionFragment;
    protected Activity                      mActivity;
    /**
     * Every holder ever created is kept here, bound or not, so that connect, failure and
     * disconnect updates reach all rows.
     */
    List<DeviceHolder>                      mDeviceHolderList       = new ArrayList<>();

    public DeviceRecyclerAdapter(ConnectionFragment connectionFragment,
                                 Bus bus,
                                 Activity activity)
    {
        mBus = bus;
        mActivity = activity;
        mConnectionFragment = connectionFragment;
        mBus.register(this);
    }

    /**
     * After a failed connection attempt, re-enables taps and restores the idle look on every
     * holder.
     */
    @Subscribe
    public void onConnectionFailed(SpDeviceConnectionManager.DeviceConnectionFailedEvent event) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                for (DeviceHolder deviceHolder : mDeviceHolderList)
                    deviceHolder.resetState();
            }
        });
    }

    @Subscribe
    public void onWheelConnectionStateEvent(SpDeviceConnectionManager.WheelUiConnectionStateEvent event) {
        // Only CONNECTED and DISCONNECTED change anything; other states are ignored.
        switch (event.getState()) {
            case CONNECTED:
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On connection every row is removed from the list.
                        clear();
                    }
                });
                break;
            case DISCONNECTED:
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        for (DeviceHolder deviceHolder : mDeviceHolderList)
                            deviceHolder.resetState();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onWheelConnectionFailed(SpDeviceConnectionManager.DeviceConnectionFailedEvent event)
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clear();
            }
        });
    }

    @Subscribe
    public void onWheelDiscovered(final SpBluetoothDevice event)
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                addDevice(event);
            }
        });
    }

    @Subscribe
    public void onDiscoveryStarted(SpDeviceConnectionManager.WheelDiscoveryStartedEvent event)
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clear();
            }
        });
    }

    protected void addDevice(SpBluetoothDevice device)
    {
        if (addDeviceToList(device)) {
            // The device was appended, so its position is the last index; e.g. with three devices
            // now stored, position 2 is announced as inserted.
            notify(mDeviceList.size()-1);
        }
    }

    /**
     * Kept separate from addDevice and protected, so a subclass can override how insertions are
     * reported.
     */
    protected void notify(int index)
    {
        notifyItemInserted(index);
    }

    /**
     * Returns true and appends unless a stored device shares the new device's BluetoothDevice
     * address. A stored or new entry with a null device or address never counts as a match, so
     * such entries are always appended.
     */
    protected boolean addDeviceToList(SpBluetoothDevice device)
    {
        if (mDeviceList.size() != 0) {
            for (SpBluetoothDevice alreadyDiscovered : mDeviceList ) {
                if ((alreadyDiscovered != null) && (alreadyDiscovered.getDevice() != null) && (alreadyDiscovered.getDevice().getAddress() != null)
                        && (device != null) && (device.getDevice() != null) && (alreadyDiscovered.getDevice().getAddress().equals(device.getDevice().getAddress())))
                {
                    return false;
                }
            }
        }
        mDeviceList.add(device);
        return true;
    }

    public void clear()
    {
        mDeviceList.clear();
        // A full refresh is used because every position disappears at once.
        notifyDataSetChanged();
    }

    @Override
    public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_saved_device, parent, false);
        DeviceHolder holder = new DeviceHolder(convertView, this);
        // Recorded here so that later events can reach every holder.
        mDeviceHolderList.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(DeviceHolder holder, int position)
    {
        // An entry without a BluetoothDevice is left unbound, so the holder keeps whatever it
        // showed before.
        if (mDeviceList.get(position).getDevice() != null) {
            holder.bindDevice(mDeviceList.get(position));
        }
    }

    @Override
    public int getItemCount()
    {
        return mDeviceList.size();
    }

    @Override
    public void onConnectRequest(SpBluetoothDevice address)
    {
        // A null address throws instead of starting a connection.
        if (address.getDevice().getAddress() != null) {
            for (DeviceHolder deviceHolder : mDeviceHolderList) {
                deviceHolder.disabledConnectButton();
                // Holders that were never bound have a null address and are greyed too.
                if (!address.getDevice().getAddress().equals(deviceHolder.getDeviceAddress())) {
                    deviceHolder.greyDeviceName();
                }
            }
            SegmentUtils.connectionInitiatedManually(mActivity);
            // All rows stay untappable until a DISCONNECTED state or a connection-failure event
            // resets them.
            mConnectionFragment.requestLeConnect(address);
        } else {
            throw new IllegalArgumentException("Device address cannot be null");
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView)
    {
        super.onDetachedFromRecyclerView(recyclerView);
        // Pairs with the register call in the constructor, so the detached adapter stops receiving
        // events.
        if (mBus != null) {
            mBus.unregister(this);
        }
    }
}
