/*
 * Shows one row for each label of a single fault category, and marks each row as faulting or not.
 * The constructor loads the labels for its category once, takes the fault and hazard maps from the
 * two handlers, registers on the bus and fills the list. Each of the three bus events re-reads one
 * map and then rebuilds the whole list on the UI thread, where notifyDataSetChanged also runs.
 * Categories 13 and up are looked up in the hazard map, and lower categories in the fault map.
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

public class WheelFaultAdapter extends RecyclerView.Adapter<WheelFaultHolder> {
    private final Activity mActivity;
    private final WheelFaultHandler mWheelFaultHandler;
    private final WheelHazardHandler mWheelHazardHandler;
    /**
     * Fixed for the adapter's life; it chooses both the label list and the map that
     * isFaultFaulting reads.
     */
    private final int mCategory;

    private final List<String> mLabelList;
    /**
     * Changed only inside the UI-thread runnable, so RecyclerView reads it on the same thread that
     * rebuilds it.
     */
    private final List<Fault> mFaultList = new ArrayList<>();

    @SuppressLint("UseSparseArrays")
    private Map<Integer, Set<Integer>> mFaultMap;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Set<Integer>> mHazardMap;

    WheelFaultAdapter(Activity activity, Bus bus,
                      WheelFaultHandler wheelFaultHandler, WheelHazardHandler wheelHazardHandler, int category) {
        mActivity = activity;
        mCategory = category;

        mLabelList = Fault.getFaultLabelsForCategory(mCategory);

        mWheelHazardHandler = wheelHazardHandler;
        mWheelFaultHandler = wheelFaultHandler;
        mFaultMap = mWheelFaultHandler.getWheelFaultMap();
        mHazardMap = mWheelHazardHandler.getAllReportedHazardMap();
        bus.register(this);
        populateWheelFaultList();
    }

    /**
     * Swaps in the latest map and rebuilds. The runnable reads the map fields when it runs, not
     * when it is posted, so a rebuild already queued can see a map set by a later event.
     */
    @Subscribe
    public synchronized void onWheelFault(WheelFaultHandler.WheelFaultEvent e) {
        mFaultMap = mWheelFaultHandler.getWheelFaultMap();
        populateWheelFaultList();
    }

    @Subscribe
    public synchronized void onWheelHazard(WheelHazardHandler.WheelHazardEvent e){
        mHazardMap = mWheelHazardHandler.getAllReportedHazardMap();
        populateWheelFaultList();
    }

    @Subscribe
    public synchronized void onWheelHazardCleared(WheelHazardHandler.WheelHazardClearedEvent e){
        mHazardMap = mWheelHazardHandler.getAllReportedHazardMap();
        populateWheelFaultList();
    }

    private void populateWheelFaultList() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clear and refill happen in one runnable, so the UI thread never sees a
                // half-built list.
                mFaultList.clear();
                for (int i = 0; i < mLabelList.size(); i++) {
                    mFaultList.add(new Fault(mLabelList.get(i), isFaultFaulting(i), mCategory));
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * A label's position serves as its code. For category 14 and index 2, the row is faulting only
     * if mHazardMap.get(14) holds 2. If the map has no set for the category, no row is faulting.
     */
    private boolean isFaultFaulting(Integer index) {
        Set<Integer> faultSet;
        if (13 <= mCategory) {
            faultSet = mHazardMap.get(mCategory);
        } else {
            faultSet = mFaultMap.get(mCategory);
        }
        return (faultSet != null) && (faultSet.contains(index));
    }

    @Override
    public WheelFaultHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_fault, viewGroup, false);

        return new WheelFaultHolder(v);
    }

    @Override
    public void onBindViewHolder(WheelFaultHolder wheelFaultHolder, int i) {
        wheelFaultHolder.bindFault(mFaultList.get(i), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return mFaultList.size();
    }
}
