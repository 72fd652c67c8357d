/*
 * Lists fault and hazard categories, each with a faulting flag, and asks for a category's details
 * when its row is tapped. Categories 0 to 6 take their flag from the fault map, and 13 to 15 from
 * the hazard map; a category is flagged when its set of codes is non-empty. Like the per-category
 * adapter, it takes both maps in the constructor, registers on the bus, and rebuilds the list on
 * the UI thread whenever a fault, hazard or hazard-cleared event arrives.
 */
package com.weltatia.mywheel.ui.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.bluetooth.WheelFaultHandler;
import com.weltatia.mywheel.service.bluetooth.WheelHazardHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

public class WheelFaultCategoryAdapter extends RecyclerView.Adapter<WheelFaultHolder> {

    /**
     * Static, so every instance of this adapter shares one list, and a rebuild in any instance
     * clears and refills the rows that all of them show.
     */
    private static final List<Fault> mFaultList = new ArrayList<>();

    public Bus mBus;
    public Activity mActivity;
    public WheelFaultHandler mWheelFaultHandler;
    public WheelHazardHandler mWheelHazardHandler;

    @SuppressLint("UseSparseArrays")
    private Map<Integer, Set<Integer>> mFaultMap;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Set<Integer>> mHazardMap;

    /**
     * Dagger builds it through WheelFaultCategoryAdapter_Factory, which calls this constructor and
     * then injects members.
     */
    @Inject
    public WheelFaultCategoryAdapter(Activity activity,
                                     WheelFaultHandler wheelFaultHandler, WheelHazardHandler wheelHazardHandler, Bus bus) {
        mActivity = activity;
        mWheelFaultHandler = wheelFaultHandler;
        mWheelHazardHandler = wheelHazardHandler;
        mBus = bus;
        mFaultMap = mWheelFaultHandler.getWheelFaultMap();
        mHazardMap = mWheelHazardHandler.getAllReportedHazardMap();
        mBus.register(this);
        populateWheelFaultList();
    }

    @Subscribe
    public synchronized void onWheelFault(WheelFaultHandler.WheelFaultEvent e) {
        mFaultMap = mWheelFaultHandler.getWheelFaultMap();
        populateWheelFaultList();
    }

    @Subscribe
    public synchronized void onWheelHazard(WheelHazardHandler.WheelHazardEvent e) {
        mHazardMap = mWheelHazardHandler.getAllReportedHazardMap();
        populateWheelFaultList();
    }

    @Subscribe
    public synchronized void onWheelHazardCleared(WheelHazardHandler.WheelHazardClearedEvent e) {
        mHazardMap = mWheelHazardHandler.getAllReportedHazardMap();
        populateWheelFaultList();
    }

    private void populateWheelFaultList() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFaultList.clear();
                // Row order is fixed: ten rows at positions 0 to 9. Each Fault stores its category
                // number, so the click handler does not have to map a position back to a category.
                mFaultList.add(generateFaultListItem(0, "Processing", mFaultMap));
                mFaultList.add(generateFaultListItem(1, "Peripheral", mFaultMap));
                mFaultList.add(generateFaultListItem(2, "System", mFaultMap));
                mFaultList.add(generateFaultListItem(3, "Comm", mFaultMap));
                mFaultList.add(generateFaultListItem(4, "Sensor", mFaultMap));
                mFaultList.add(generateFaultListItem(5, "Motor", mFaultMap));
                mFaultList.add(generateFaultListItem(6, "Battery", mFaultMap));
                mFaultList.add(generateFaultListItem(13, "Transient Hazard", mHazardMap));
                mFaultList.add(generateFaultListItem(14, "Critical Hazard", mHazardMap));
                mFaultList.add(generateFaultListItem(15, "System Response", mHazardMap));
                notifyDataSetChanged();
            }
        });
    }

    /**
     * A null set and an empty set both count as not faulting. For example, category 6 mapped to
     * {3} gives a faulting Battery row.
     */
    private Fault generateFaultListItem(int category, String name, Map<Integer, Set<Integer>> map) {
        final Set<Integer> codes = map.get(category);
        final boolean faulting = ((codes != null) && (codes.size() != 0));
        return new Fault(name, faulting, category);
    }

    @Override
    public WheelFaultHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_fault, viewGroup, false);
        return new WheelFaultHolder(v);
    }

    @Override
    public void onBindViewHolder(final WheelFaultHolder wheelFaultHolder, int i) {
        wheelFaultHolder.bindFault(mFaultList.get(wheelFaultHolder.getAdapterPosition()), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProfilePresenter.ChangeSettingsFragmentEvent event = new ProfilePresenter.ChangeSettingsFragmentEvent(ProfilePresenter.RequestedFragment.FAULT_DETAILS);
                // Position is read again at tap time because rows can move or vanish after
                // binding; NO_POSITION means the holder is detached, so no event is posted.
                final int position = wheelFaultHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The subscriber gets the category number, for example 13 for the Transient Hazard
                // row, not the row position.
                event.faultCategory = mFaultList.get(position).getCategory();
                mBus.post(event);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFaultList.size();
    }
}
