/*
 * View holder for one fault row, showing a name and an ok or error icon.
 */
package com.weltatia.mywheel.ui.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatia.mywheel.R;

public class WheelFaultHolder extends RecyclerView.ViewHolder {
    private final View mRootView;
    private final TextView mFaultName;
    private final ImageView mFaultIndicator;

    public WheelFaultHolder(View itemView) {
        super(itemView);
        mRootView = itemView;
        mFaultName = (TextView) mRootView.findViewById(R.id.list_item_fault_name);
        mFaultIndicator = (ImageView) mRootView.findViewById(R.id.list_item_fault_image);
    }

    /**
     * Sets the text, picks device_error when the fault is faulting and device_ok otherwise, and
     * replaces the root view's click listener, so a recycled holder never keeps the previous row's
     * handler.
     */
    public void bindFault(Fault fault, View.OnClickListener listener) {
        mFaultName.setText(fault.getName());
        if (fault.isFaulting()) {
            mFaultIndicator.setImageResource(R.drawable.device_error);
        } else {
            mFaultIndicator.setImageResource(R.drawable.device_ok);
        }
        mRootView.setOnClickListener(listener);
    }

}
