/*
 * A RecyclerView row that shows one request's requester email address and two round buttons.
 * Reject sends status 3 and approve sends status 2 for that request's id through the shared
 * WheelAccessRequestManager.
 */
package com.weltatia.mywheel.ui.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.cloud.data.WheelAccessRequestManager;
import com.weltatia.mywheel.service.cloud.models.wheel.WheelAccessRequest;

public class AccessRequestHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final TextView mGuestName;
    private final CircleButton mRejectUser;
    private final CircleButton mApproveUser;
    private final WheelAccessRequestManager mWheelAccessRequestManager;
    /**
     * The views are looked up once here and reused for every request this row is later bound to.
     */
    public AccessRequestHolder(View itemView, WheelAccessRequestManager wheelAccessRequestManager) {
        super(itemView);
        mWheelAccessRequestManager = wheelAccessRequestManager;
        mGuestName = (TextView) itemView.findViewById(R.id.guest_name_text);
        mRejectUser = (CircleButton) itemView.findViewById(R.id.reject_access_button);
        mApproveUser = (CircleButton) itemView.findViewById(R.id.grant_access_button);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * This runs on every bind, including when a row is recycled for another request.
     * setOnClickListener replaces the old listener, so the buttons always patch the request bound
     * last and never an earlier one.
     */
    public void bindRequestInfo(final WheelAccessRequest info){

        mGuestName.setText(info.requester_email_address);

        // Status 3 rejects the request
        mRejectUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWheelAccessRequestManager.patchRequest(info.id,3);
            }
        });

        // Status 2 grants the request
        mApproveUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWheelAccessRequestManager.patchRequest(info.id,2);
            }
        });

    }
}
