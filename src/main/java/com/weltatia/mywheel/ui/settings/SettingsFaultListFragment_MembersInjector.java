/*
 * Fills the fault list fragment's injected fields from five providers. Both RootFragment's bus
 * field and the fragment's own bus field are set, each through its own get() call. The constructor
 * and create only store the providers, and each provider is queried once per field.
 */
package com.weltatia.mywheel.ui.settings;

import android.content.Context;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.bluetooth.WheelFaultHandler;
import com.weltatia.mywheel.service.bluetooth.WheelHazardHandler;
import com.weltatia.mywheel.sharedui.common.RootFragment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsFaultListFragment_MembersInjector implements MembersInjector<SettingsFaultListFragment> {
  private final Provider<Bus> mBusProvider;
  private final Provider<Context> mContextProvider;
  private final Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider;
  private final Provider<WheelFaultHandler> mWheelFaultHandlerProvider;
  private final Provider<WheelHazardHandler> mWheelHazardHandlerProvider;

  /**
   * The null checks are Java assertions and do nothing unless assertions are enabled.
   */
  public SettingsFaultListFragment_MembersInjector(Provider<Bus> mBusProvider, Provider<Context> mContextProvider, Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider, Provider<WheelFaultHandler> mWheelFaultHandlerProvider, Provider<WheelHazardHandler> mWheelHazardHandlerProvider) {  
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;
    assert mContextProvider != null;
    this.mContextProvider = mContextProvider;
    assert mSpDeviceConnectionManagerProvider != null;
    this.mSpDeviceConnectionManagerProvider = mSpDeviceConnectionManagerProvider;
    assert mWheelFaultHandlerProvider != null;
    this.mWheelFaultHandlerProvider = mWheelFaultHandlerProvider;
    assert mWheelHazardHandlerProvider != null;
    this.mWheelHazardHandlerProvider = mWheelHazardHandlerProvider;
  }

  public static MembersInjector<SettingsFaultListFragment> create(Provider<Bus> mBusProvider, Provider<Context> mContextProvider, Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider, Provider<WheelFaultHandler> mWheelFaultHandlerProvider, Provider<WheelHazardHandler> mWheelHazardHandlerProvider) {  
      return new SettingsFaultListFragment_MembersInjector(mBusProvider, mContextProvider, mSpDeviceConnectionManagerProvider, mWheelFaultHandlerProvider, mWheelHazardHandlerProvider);
  }

  @Override
  public void injectMembers(SettingsFaultListFragment instance) {
    // A null fragment is rejected with a NullPointerException before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fragment hides RootFragment's mBus with its own field
    ((RootFragment) instance).mBus = mBusProvider.get();
    // The context and connection manager fields are inherited from the fragment's ancestors, not
    // declared in the fragment.
    instance.mContext = mContextProvider.get();
    instance.mSpDeviceConnectionManager = mSpDeviceConnectionManagerProvider.get();
    // A separate get() call, so this field holds the same bus as RootFragment's only if the
    // provider returns one shared instance.
    instance.mBus = mBusProvider.get();
    instance.mWheelFaultHandler = mWheelFaultHandlerProvider.get();
    // The two handlers are used only to build each new fault adapter on resume.
    instance.mWheelHazardHandler = mWheelHazardHandlerProvider.get();
  }
}
