/*
 * Fills the fault categories fragment's injected fields from four providers. RootFragment's bus
 * field and the fragment's own bus field are each set through a separate get() call. The adapter
 * comes from its provider once per injection and stays with the fragment instance.
 */
package com.weltatia.mywheel.ui.settings;

import android.content.Context;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.sharedui.common.RootFragment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsFaultsFragment_MembersInjector implements MembersInjector<SettingsFaultsFragment> {
  private final Provider<Bus> mBusProvider;
  private final Provider<Context> mContextProvider;
  private final Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider;
  private final Provider<WheelFaultCategoryAdapter> mAdapterProvider;

  public SettingsFaultsFragment_MembersInjector(Provider<Bus> mBusProvider, Provider<Context> mContextProvider, Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider, Provider<WheelFaultCategoryAdapter> mAdapterProvider) {  
    // The null checks are Java assertions and are skipped when assertions are disabled.
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;
    assert mContextProvider != null;
    this.mContextProvider = mContextProvider;
    assert mSpDeviceConnectionManagerProvider != null;
    this.mSpDeviceConnectionManagerProvider = mSpDeviceConnectionManagerProvider;
    assert mAdapterProvider != null;
    this.mAdapterProvider = mAdapterProvider;
  }

  public static MembersInjector<SettingsFaultsFragment> create(Provider<Bus> mBusProvider, Provider<Context> mContextProvider, Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider, Provider<WheelFaultCategoryAdapter> mAdapterProvider) {  
      return new SettingsFaultsFragment_MembersInjector(mBusProvider, mContextProvider, mSpDeviceConnectionManagerProvider, mAdapterProvider);
  }

  @Override
  public void injectMembers(SettingsFaultsFragment instance) {
    // A null fragment is rejected before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fragment hides RootFragment's mBus with its own field
    ((RootFragment) instance).mBus = mBusProvider.get();
    instance.mContext = mContextProvider.get();
    instance.mSpDeviceConnectionManager = mSpDeviceConnectionManagerProvider.get();
    // The adapter is injected before the fragment's own bus is set, so anything the adapter does
    // on the bus at creation does not use the fragment's field.
    instance.mAdapter = mAdapterProvider.get();
    // A separate get() call from the one for RootFragment's field, so both fields hold the same
    // bus only if the provider returns one shared instance.
    instance.mBus = mBusProvider.get();
  }
}
