/*
 * Fills the four injected fields of a ProfileSettingsFragment from Dagger providers. The providers
 * are passed once to the constructor or to create and kept in final fields. Each injectMembers
 * call then asks every provider for a value with get() and writes it straight into the fragment,
 * in the order bus, context, device connection manager, user manager.
 */
package com.weltatia.mywheel.ui.settings;

import android.content.Context;

import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileSettingsFragment_MembersInjector
    implements MembersInjector<ProfileSettingsFragment> {
  private final Provider<Bus> mBusProvider;
  private final Provider<Context> mContextProvider;
  private final Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider;
  private final Provider<SpUserManager> mSpUserManagerProvider;

  public ProfileSettingsFragment_MembersInjector(
      Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<SpUserManager> mSpUserManagerProvider) {  
    // These asserts run only when the JVM has assertions enabled. Without that, a null provider is
    // stored and fails later with a NullPointerException inside injectMembers.
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;  
    assert mContextProvider != null;
    this.mContextProvider = mContextProvider;  
    assert mSpDeviceConnectionManagerProvider != null;
    this.mSpDeviceConnectionManagerProvider = mSpDeviceConnectionManagerProvider;  
    assert mSpUserManagerProvider != null;
    this.mSpUserManagerProvider = mSpUserManagerProvider;
  }

  /**
   * Forwards to the constructor and returns the result typed as the MembersInjector interface.
   */
  public static MembersInjector<ProfileSettingsFragment> create(
      Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<SpUserManager> mSpUserManagerProvider) {
    return new ProfileSettingsFragment_MembersInjector(
        mBusProvider, mContextProvider, mSpDeviceConnectionManagerProvider, mSpUserManagerProvider);
  }

  @Override
  public void injectMembers(ProfileSettingsFragment instance) {
    // A null fragment is rejected up front with a clear message, rather than failing on the first
    // field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mBus = mBusProvider.get();
    instance.mContext = mContextProvider.get();
    instance.mSpDeviceConnectionManager = mSpDeviceConnectionManagerProvider.get();
    instance.mSpUserManager = mSpUserManagerProvider.get();
  }

}
