/*
 * Feeds a RecyclerView with one row per guest user on the certificate matching this adapter's
 * serial. The constructor registers the adapter with an Otto bus. Each certificate-change event
 * rebuilds the guest list and tells the view to redraw. The view then creates GuestHolder rows and
 * binds each to one GuestAccessInfo by position.
 */
package com.weltatia.mywheel.ui.settings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.data.WheelCertificateManager;
import com.weltatia.mywheel.service.cloud.models.shared.NameOnlyUser;
import com.weltatia.mywheel.service.cloud.models.wheel.WheelCertificate;

import java.util.ArrayList;
import java.util.List;

public class GuestAdapter extends RecyclerView.Adapter<GuestHolder> {
    private static final String LOG_TAG = GuestAdapter.class.getSimpleName();

    private final List<GuestAccessInfo> mApprovedGuestList = new ArrayList<>();
    private final List<GuestHolder> mGuestHolderList = new ArrayList<>();

    private final String mBauerSerial;
    private final String mWheelId;

    protected WheelCertificateManager mWheelCertificateManager;

    /**
     * One guest row: display name, the certificate the guest is on, and the guest's user id; the
     * last two are what a revoke needs.
     */
    public static class GuestAccessInfo {

        public final String name;
        public final String certId;
        public final String userId;

        public GuestAccessInfo(String name, String certId, String userId) {
            this.name = name;
            this.certId = certId;
            this.userId = userId;
        }
    }

    /**
     * Registration comes after the fields are set because a delivered event reads mBauerSerial.
     */
    public GuestAdapter(WheelCertificateManager manager, Bus bus, String wheelId, String bauerSerial) {
        mWheelCertificateManager = manager;
        mWheelId = wheelId;
        mBauerSerial = bauerSerial;
        bus.register(this);
    }

    @Subscribe
    public void onCertsUpdated(WheelCertificateManager.GuestCertsChangedEvent event) {
        // Clears first so the list reflects only the newest event. If no certificate or user list
        // is found, the list stays empty and the else branch's notify shows zero rows.
        mApprovedGuestList.clear();

        // Only the certificate keyed by this adapter's serial is used; certificates for other
        // serials in the event are ignored.
        WheelCertificate cert = event.bauerSerialToCert.get(mBauerSerial);
        if (cert != null && cert.populatedUsers != null) {
            for (NameOnlyUser user : cert.populatedUsers) {
                // The user id is parsed out of the user's URL; guests on the same certificate all
                // share cert.id.
                GuestAccessInfo guestAccessInfo = new GuestAccessInfo(
                        user.first_name,
                        cert.id,
                        AndroidApiClient.getIdFromUrl(user.url)
                );
                mApprovedGuestList.add(guestAccessInfo);
            }
            notifyDataSetChanged();

        } else {
            SpLog.i(LOG_TAG, "Unable to display guests, populated names not found");
            notifyDataSetChanged();
        }
    }

    @Override
    public GuestHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_item_guest, parent, false);
        GuestHolder guestHolder = new GuestHolder(itemView, mWheelCertificateManager);
        mGuestHolderList.add(guestHolder);
        return guestHolder;
    }

    @Override
    public void onBindViewHolder(GuestHolder holder, int position) {
        GuestAccessInfo guestAccessInfo = mApprovedGuestList.get(position);
        holder.bindGuestInfo(guestAccessInfo);
    }

    @Override
    public int getItemCount() {
        return mApprovedGuestList.size();
    }
}
