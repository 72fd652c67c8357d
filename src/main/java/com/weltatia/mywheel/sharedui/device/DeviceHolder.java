/*
 * Shows one discovered wheel as a list row and turns a tap on it into a connect request for its
 * adapter. A row switches between an idle look (arrow, grey_60 name, clickable) and a connecting
 * look (spinner, no arrow) after a tap. The adapter then disables taps on every row and greys the
 * others, and resetState returns the row to idle.
 */
package com.weltatia.mywheel.sharedui.device;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltatia.mywheel.R;

class DeviceHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener
{
    private static final int SP_LIGHT_RED   = 0xffe20613;
    private final IConnectRequestCB         mConnectCB;
    private final TextView                  mDeviceName;
    private final ImageView                 mArrow;
    private final ProgressBar               mProgress;
    private final View                      mRootView;
    private final Context                   mContext;
    private String                          mDeviceAddress = null;
    private SpBluetoothDevice mSpBluetoothDevice;

    DeviceHolder(View convertView, IConnectRequestCB connectCB)
    {
        super(convertView);
        mRootView = convertView;
        mConnectCB = connectCB;

        mDeviceName = (TextView) convertView.findViewById(R.id.saved_wheel_name);
        mArrow = (ImageView) convertView.findViewById(R.id.list_item_saved_device_arrow);
        mProgress = (ProgressBar) convertView.findViewById(R.id.list_item_saved_device_connect_progress);
        // SRC_ATOP keeps the spinner's shape and replaces its colour with the opaque red constant.
        mProgress.getIndeterminateDrawable().setColorFilter(SP_LIGHT_RED, PorterDuff.Mode.SRC_ATOP);
        mContext = convertView.getContext();

        // The row listens for taps from the start, but onClick ignores them until bindDevice has
        // set an address.
        enableConnectButton();
    }

    void bindDevice(SpBluetoothDevice device)
    {
        mSpBluetoothDevice = device;
        mDeviceName.setText(mSpBluetoothDevice.getName());
        mDeviceAddress = mSpBluetoothDevice.getAddress();
        // A recycled holder may still show a previous row's spinner, grey name or disabled
        // listener, so binding always restores the idle look.
        resetState();
    }

    void resetState()
    {
        mProgress.setVisibility(View.GONE);
        mArrow.setVisibility(View.VISIBLE);
        mDeviceName.setTextColor(mContext.getResources().getColor(R.color.grey_60));
        enableConnectButton();
    }

    String getDeviceAddress()
    {
        return mDeviceAddress;
    }

    void greyDeviceName()
    {
        mDeviceName.setTextColor(mContext.getResources().getColor(R.color.grey_10));
    }

    void disabledConnectButton()
    {
        // Taps stay off until resetState runs, which the adapter does on a disconnect or a
        // connection-failure event.
        mRootView.setOnClickListener(null);
    }

    private void enableConnectButton()
    {
        mRootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (mDeviceAddress != null) {
            mConnectCB.onConnectRequest(mSpBluetoothDevice);
            mProgress.setVisibility(View.VISIBLE);
            mArrow.setVisibility(View.GONE);
        }
    }
}
