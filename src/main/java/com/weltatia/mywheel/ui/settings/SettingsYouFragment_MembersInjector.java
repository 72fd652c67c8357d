/*
 * Fills the injectable fields of a SettingsYouFragment from four providers captured at
 * construction. The static create method forwards to the constructor, and injectMembers calls get
 * on each provider for every injection. SettingsYouFragment declares its own public
 * mSpUserManager, which hides the one reachable through ProfileRootFragment. For that reason the
 * user manager is written twice, once into each field.
 */
package com.weltatia.mywheel.ui.settings;

import android.content.Context;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsYouFragment_MembersInjector implements MembersInjector<SettingsYouFragment> {
  private final Provider<Bus> mBusProvider;
  private final Provider<Context> mContextProvider;
  private final Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider;
  private final Provider<SpUserManager> mSpUserManagerProvider;

  public SettingsYouFragment_MembersInjector(
      Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<SpUserManager> mSpUserManagerProvider) {
    // These asserts only run when assertions are enabled. Otherwise a null provider is not caught
    // until injectMembers calls it.
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;
    assert mContextProvider != null;
    this.mContextProvider = mContextProvider;
    assert mSpDeviceConnectionManagerProvider != null;
    this.mSpDeviceConnectionManagerProvider = mSpDeviceConnectionManagerProvider;
    assert mSpUserManagerProvider != null;
    this.mSpUserManagerProvider = mSpUserManagerProvider;
  }

  public static MembersInjector<SettingsYouFragment> create(
      Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<SpUserManager> mSpUserManagerProvider) {
    return new SettingsYouFragment_MembersInjector(mBusProvider, mContextProvider, mSpDeviceConnectionManagerProvider, mSpUserManagerProvider);
  }

  @Override
  public void injectMembers(SettingsYouFragment instance) {
    // A null target is rejected before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mBus = mBusProvider.get();
    instance.mContext = mContextProvider.get();
    instance.mSpDeviceConnectionManager = mSpDeviceConnectionManagerProvider.get();
    ((ProfileRootFragment) instance).mSpUserManager = mSpUserManagerProvider.get();
    // This write goes to the field declared in SettingsYouFragment, the one used by changeAvatar
    // and saveChanges. It is separate from the ProfileRootFragment field written through the cast
    // just above.
    instance.mSpUserManager = mSpUserManagerProvider.get();
  }
}
