/*
 * Dagger member injector for ProfileRootFragment, holding four providers taken once at
 * construction or through create. injectMembers asks each provider for a value and writes the four
 * fields directly, while injectMSpUserManager fills only the user manager field.
 */
package com.weltatia.mywheel.ui.settings;

import android.content.Context;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileRootFragment_MembersInjector
    implements MembersInjector<ProfileRootFragment> {
  private final Provider<Bus> mBusProvider;
  private final Provider<Context> mContextProvider;
  private final Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider;
  private final Provider<SpUserManager> mSpUserManagerProvider;

  public ProfileRootFragment_MembersInjector(Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<SpUserManager> mSpUserManagerProvider) {
    // Assertions only run when enabled; otherwise a null provider fails later with a
    // NullPointerException when injectMembers calls get().
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;
    assert mContextProvider != null;
    this.mContextProvider = mContextProvider;
    assert mSpDeviceConnectionManagerProvider != null;
    this.mSpDeviceConnectionManagerProvider = mSpDeviceConnectionManagerProvider;
    assert mSpUserManagerProvider != null;
    this.mSpUserManagerProvider = mSpUserManagerProvider;
  }

  public static MembersInjector<ProfileRootFragment> create(Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<SpUserManager> mSpUserManagerProvider) {
    return new ProfileRootFragment_MembersInjector(mBusProvider, mContextProvider,
        mSpDeviceConnectionManagerProvider, mSpUserManagerProvider);
  }

  @Override
  public void injectMembers(ProfileRootFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A subclass that declares its own mBus, such as ProfilePresenter, is not covered by these
    // writes; its own injector fills both fields.
    instance.mBus = mBusProvider.get();
    instance.mContext = mContextProvider.get();
    instance.mSpDeviceConnectionManager = mSpDeviceConnectionManagerProvider.get();
    instance.mSpUserManager = mSpUserManagerProvider.get();
  }

  /**
   * Sets only mSpUserManager with one get() per call, leaving every other field untouched.
   */
  public static void injectMSpUserManager(ProfileRootFragment instance,
      Provider<SpUserManager> mSpUserManagerProvider) {
    instance.mSpUserManager = mSpUserManagerProvider.get();
  }
}
