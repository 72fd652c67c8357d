/*
 * Dagger injector that fills the help fragment's four inherited fields from providers. The
 * providers are fixed when the injector is built, either through the constructor or through the
 * static create factory. Each injectMembers call then calls get on every provider and assigns the
 * results to the given fragment.
 */
package com.weltatia.mywheel.ui.settings;

import android.content.Context;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsHelpFragment_MembersInjector implements MembersInjector<SettingsHelpFragment> {
  private final Provider<Bus> mBusProvider;

  private final Provider<Context> mContextProvider;

  private final Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider;

  private final Provider<SpUserManager> mSpUserManagerProvider;

  public SettingsHelpFragment_MembersInjector(
      Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<SpUserManager> mSpUserManagerProvider) {  
    // These checks only run when assertions are enabled; otherwise a null provider is stored and
    // fails later, when injectMembers calls get on it.
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;
    assert mContextProvider != null;
    this.mContextProvider = mContextProvider;
    assert mSpDeviceConnectionManagerProvider != null;
    this.mSpDeviceConnectionManagerProvider = mSpDeviceConnectionManagerProvider;
    assert mSpUserManagerProvider != null;
    this.mSpUserManagerProvider = mSpUserManagerProvider;
  }

  public static MembersInjector<SettingsHelpFragment> create(
      Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<SpUserManager> mSpUserManagerProvider) {  
      return new SettingsHelpFragment_MembersInjector(mBusProvider, mContextProvider, mSpDeviceConnectionManagerProvider, mSpUserManagerProvider);
  }

  @Override
  public void injectMembers(SettingsHelpFragment instance) {
    // A null fragment is rejected up front with an explicit message, before any provider is asked
    // for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get is called again on every injection, so whether fragments share an instance depends on
    // how each provider is scoped.
    instance.mBus = mBusProvider.get();
    instance.mContext = mContextProvider.get();
    instance.mSpDeviceConnectionManager = mSpDeviceConnectionManagerProvider.get();
    instance.mSpUserManager = mSpUserManagerProvider.get();
  }
}
