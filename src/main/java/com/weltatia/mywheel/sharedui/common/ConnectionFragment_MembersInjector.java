/*
 * Dagger members injector for ConnectionFragment. It holds one provider per injected field, and
 * each injectMembers call takes a fresh value from each provider. It writes the four public fields
 * directly, so they must stay non-private. The constructor's asserts check for null providers only
 * when Java assertions are enabled; otherwise a null provider fails at the first injection.
 * ConnectionFragment calls this through its Dagger component in onCreate, before it registers with
 * the bus.
 */
package com.weltatia.mywheel.sharedui.common;

import android.content.Context;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConnectionFragment_MembersInjector implements MembersInjector<ConnectionFragment> {
  private final Provider<Context> mContextProvider;
  private final Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider;
  private final Provider<Bus> mBusProvider;
  private final Provider<SpDeviceManagerProvider> mSpDeviceManagerProvider;

  public ConnectionFragment_MembersInjector(
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<Bus> mBusProvider,
      Provider<SpDeviceManagerProvider> mSpDeviceManagerProvider) {  
    assert mContextProvider != null;
    this.mContextProvider = mContextProvider;
    assert mSpDeviceConnectionManagerProvider != null;
    this.mSpDeviceConnectionManagerProvider = mSpDeviceConnectionManagerProvider;
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;
    assert mSpDeviceManagerProvider != null;
    this.mSpDeviceManagerProvider = mSpDeviceManagerProvider;
  }

  public static MembersInjector<ConnectionFragment> create(
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<Bus> mBusProvider,
      Provider<SpDeviceManagerProvider> mSpDeviceManagerProvider) {  
    return new ConnectionFragment_MembersInjector(mContextProvider, mSpDeviceConnectionManagerProvider, mBusProvider, mSpDeviceManagerProvider);
  }

  @Override
  public void injectMembers(ConnectionFragment instance) {  
    // Rejects a null target up front with a clear message instead of failing on the first field
    // write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The Context set here is later overwritten in onCreateView with the inflater's context.
    instance.mContext = mContextProvider.get();
    instance.mSpDeviceConnectionManager = mSpDeviceConnectionManagerProvider.get();
    instance.mBus = mBusProvider.get();
    instance.mSpDeviceManagerProvider = mSpDeviceManagerProvider.get();
  }
}
