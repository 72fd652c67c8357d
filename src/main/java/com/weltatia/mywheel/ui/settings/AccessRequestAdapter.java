/*
 * Shows, in a RecyclerView, the access requests from each bus event whose status is 1, with one
 * row per request bound to an AccessRequestHolder. The adapter registers itself on the Otto bus
 * when constructed. Each WheelAccessRequestEvent then replaces the whole list and redraws it, and
 * every holder gets the shared request manager so its buttons can patch a request.
 */
package com.weltatia.mywheel.ui.settings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.cloud.data.WheelAccessRequestManager;
import com.weltatia.mywheel.service.cloud.models.wheel.WheelAccessRequest;

import java.util.ArrayList;
import java.util.List;

public class AccessRequestAdapter extends RecyclerView.Adapter<AccessRequestHolder>{

    /**
     * Holds only the status-1 requests from the latest event, and the positions passed to
     * onBindViewHolder index this list.
     */
    private final List<WheelAccessRequest> mRequestedByUsers = new ArrayList<>();
    private final List<AccessRequestHolder> mAccessInvitedByOwnerHolderList = new ArrayList<>();
    private final WheelAccessRequestManager mWheelAccessRequestManager;

    public AccessRequestAdapter(WheelAccessRequestManager wheelAccessRequestManager, Bus bus){
        mWheelAccessRequestManager = wheelAccessRequestManager;
        bus.register(this);
    }

    @Subscribe
    public void onAccessRequestEvent(WheelAccessRequestManager.WheelAccessRequestEvent event){
        // Clearing first makes each event replace the list instead of adding to it. A request
        // whose status became 2 or 3 drops out as soon as an event carrying that status arrives.
        mRequestedByUsers.clear();
        for(WheelAccessRequest wheelAccessRequest: event.requests){
            if(wheelAccessRequest.status.intValue() == 1){
                mRequestedByUsers.add(wheelAccessRequest);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public AccessRequestHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =
               LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_access_requested_by_user,parent,false);
        AccessRequestHolder holder = new AccessRequestHolder(itemView,mWheelAccessRequestManager);
        mAccessInvitedByOwnerHolderList.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(AccessRequestHolder holder, int position) {
        holder.bindRequestInfo(mRequestedByUsers.get(position));
    }

    @Override
    public int getItemCount() {
        return mRequestedByUsers.size();
    }
}
