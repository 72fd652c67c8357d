/*
 * Fills a RootFragment's bus, context and connection manager fields from three providers that are
 * passed in once through create or the constructor. injectMembers rejects a null fragment, then
 * asks each provider for a value on every call and writes it straight into the public field,
 * overwriting anything already there.
 */
package com.weltatia.mywheel.sharedui.common;

import android.content.Context;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RootFragment_MembersInjector implements MembersInjector<RootFragment> {
  private final Provider<Bus> mBusProvider;
  private final Provider<Context> mContextProvider;
  private final Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider;

  public RootFragment_MembersInjector(
      Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider) {  
    // These asserts run only when Java assertions are enabled; otherwise a null provider fails
    // later, at its get call.
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;
    assert mContextProvider != null;
    this.mContextProvider = mContextProvider;
    assert mSpDeviceConnectionManagerProvider != null;
    this.mSpDeviceConnectionManagerProvider = mSpDeviceConnectionManagerProvider;
  }

  public static MembersInjector<RootFragment> create(
      Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider) {  
    return new RootFragment_MembersInjector(mBusProvider, mContextProvider, mSpDeviceConnectionManagerProvider);
  }

  @Override
  public void injectMembers(RootFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assignments run in order without rollback, so a throwing provider leaves the fields above it
    // already set.
    instance.mBus = mBusProvider.get();
    instance.mContext = mContextProvider.get();
    instance.mSpDeviceConnectionManager = mSpDeviceConnectionManagerProvider.get();
  }
}
