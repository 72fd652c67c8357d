/*
 * Shows the wheel's fault categories through an adapter injected once per fragment instance and
 * reused by every view the fragment creates. A wheel disconnect posts a BACK navigation request on
 * the bus. The adapter is unregistered from the bus only in onDestroy, so it stays registered
 * across view teardown and recreation.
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
import com.weltatia.mywheel.service.cloud.thirdparty.SegmentUtils;
import com.weltatia.mywheel.sharedui.common.RootFragment;
import com.weltatia.mywheel.sharedui.device.DeviceRecyclerDivider;

import javax.inject.Inject;

public class SettingsFaultsFragment extends RootFragment {

    @Inject public Bus mBus;
    /**
     * One adapter serves the whole fragment lifetime, unlike the fault list screen, which builds a
     * new one on each resume.
     */
    @Inject public WheelFaultCategoryAdapter mAdapter;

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CoreServiceActivity activity = (CoreServiceActivity) getActivity();
        activity.getSpDaggerComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each time the view is created, the screen is tagged for analytics under the profile
        // category.
        SegmentUtils.tagScreen("PROFILE_CATEGORY", "Settings Weltatia", getContext());
        View view = inflater.inflate(R.layout.fragment_settings_faults, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.settings_weltatia_fault_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.addItemDecoration(new DeviceRecyclerDivider(inflater.getContext(), DeviceRecyclerDivider.VERTICAL_LIST));
        // Setting the same adapter again after the view is recreated keeps its data and bus
        // registration.
        recyclerView.setAdapter(mAdapter);


        return view;
    }

    @Override
    public void onDestroy() {
        // The adapter registered itself on the bus when it was injected.
        mBus.unregister(mAdapter);
        super.onDestroy();
    }

    private void onBack() {
        mBus.post(new ProfilePresenter.ChangeSettingsFragmentEvent(ProfilePresenter.RequestedFragment.BACK));
    }
}
