/*
 * Lists the faults of one category, given as a fragment argument, in a vertical RecyclerView. A
 * new WheelFaultAdapter is built on every resume and unregistered from the bus on every pause, so
 * each visible period has its own adapter. A wheel disconnect posts a BACK navigation request on
 * the bus.
 */
package com.weltatia.mywheel.ui.settings;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.bluetooth.WheelFaultHandler;
import com.weltatia.mywheel.service.bluetooth.WheelHazardHandler;
import com.weltatia.mywheel.sharedui.common.RootFragment;
import com.weltatia.mywheel.sharedui.device.DeviceRecyclerDivider;

import javax.inject.Inject;

public class SettingsFaultListFragment extends RootFragment {

    /**
     * The category travels in the fragment arguments, so it is still available when the fragment
     * is recreated.
     */
    private static final String ARG_KEY_FAULT_CATEGORY = "ARG_KEY_FAULT_CATEGORY";

    /**
     * Declares its own bus field, which hides the one in RootFragment; the injector fills both.
     */
    @Inject public Bus mBus;
    @Inject public WheelFaultHandler mWheelFaultHandler;
    @Inject public WheelHazardHandler mWheelHazardHandler;

    private RecyclerView mRecyclerView;

    private Integer mCategory;

    @Subscribe
    public void onWheelConnectionStateEvent(SpDeviceConnectionManager.WheelUiConnectionStateEvent event) {
        switch (event.getState()) {
            case DISCONNECTED:
                onBack();
                break;
            default:
                break;
        }
    }

    /**
     * The Integer is unboxed by putInt, so passing null throws a NullPointerException here.
     */
    public static SettingsFaultListFragment newInstance(Integer category) {
        SettingsFaultListFragment fragment = new SettingsFaultListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_KEY_FAULT_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CoreServiceActivity activity = (CoreServiceActivity) getActivity();
        activity.getSpDaggerComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A missing argument reads as category 0, since getInt defaults to 0.
        mCategory = getArguments().getInt(ARG_KEY_FAULT_CATEGORY);

        View view = inflater.inflate(R.layout.fragment_settings_faults, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.settings_weltatia_fault_list);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        mRecyclerView.addItemDecoration(new DeviceRecyclerDivider(inflater.getContext(), DeviceRecyclerDivider.VERTICAL_LIST));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume replaces the adapter, so the list is rebuilt from the handlers each time.
        updateUi();
    }

    @Override
    public void onPause() {
        // The adapter registered itself on the bus; the next resume puts a new one on the list.
        mBus.unregister(mRecyclerView.getAdapter());
        super.onPause();
    }

    public void updateUi() {
        // The adapter receives the bus, both handlers and the stored category, and builds its rows
        // from them.
        WheelFaultAdapter adapter = new WheelFaultAdapter(getActivity(), mBus, mWheelFaultHandler, mWheelHazardHandler, mCategory);
        mRecyclerView.setAdapter(adapter);
    }

    private void onBack() {
        // Navigation is requested through the bus as a BACK request instead of a direct fragment
        // transaction.
        mBus.post(new ProfilePresenter.ChangeSettingsFragmentEvent(ProfilePresenter.RequestedFragment.BACK));
    }
}
