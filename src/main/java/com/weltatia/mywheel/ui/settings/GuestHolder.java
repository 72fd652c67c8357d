/*
 * Shows one guest's name in a list row and wires its round button to revoke that guest through the
 * shared WheelCertificateManager.
 */
package com.weltatia.mywheel.ui.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.cloud.data.WheelCertificateManager;

public class GuestHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    private final TextView mGuestName;
    private final CircleButton mRevokeGuest;
    private final WheelCertificateManager mWheelCertificateManager;

    public GuestHolder(View view, WheelCertificateManager manager) {
        super(view);

        mWheelCertificateManager = manager;

        // The item layout must contain both ids, or these lookups return null.
        mGuestName = (TextView) view.findViewById(R.id.guest_name_text);
        mRevokeGuest = (CircleButton) view.findViewById(R.id.guest_revoke_button);
    }

    public void bindGuestInfo(final GuestAdapter.GuestAccessInfo guestAccessInfo) {
        mGuestName.setText(guestAccessInfo.name);
        // A new listener replaces the previous one on each bind, so a recycled row revokes the
        // guest it currently shows, not one it showed earlier.
        mRevokeGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWheelCertificateManager.revokeGuest(guestAccessInfo.userId, guestAccessInfo.certId);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
