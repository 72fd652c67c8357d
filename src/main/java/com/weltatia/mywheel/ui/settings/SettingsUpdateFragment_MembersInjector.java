/*
 * Fills the dependency fields of a SettingsUpdateFragment from seven providers, covering fields
 * declared in the fragment and fields inherited from RootFragment. create builds the injector from
 * the providers, and injectMembers pulls one value from each provider at the moment it is called.
 * The connection manager's provider is read twice, because that field name exists at two class
 * levels.
 */
package com.weltatia.mywheel.ui.settings;

import android.content.Context;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.bluetooth.FirmwareUpdater;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.sharedui.common.RootFragment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsUpdateFragment_MembersInjector implements MembersInjector<SettingsUpdateFragment> {
  private final Provider<Bus> mBusProvider;
  private final Provider<Context> mContextProvider;
  private final Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider;
  private final Provider<SpUserManager> mSpUserManagerProvider;
  private final Provider<SettingsUpdatePresenter> mSettingsUpdatePresenterProvider;
  private final Provider<FirmwareUpdater> mFirmwareUpdaterProvider;
  private final Provider<SpDeviceManagerProvider> mSpDeviceManagerProvider;

  /**
   * The asserts only run with assertions enabled; otherwise a null provider is accepted here and
   * fails later inside injectMembers.
   */
  public SettingsUpdateFragment_MembersInjector(Provider<Bus> mBusProvider, Provider<Context> mContextProvider, Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider, Provider<SpUserManager> mSpUserManagerProvider, Provider<SettingsUpdatePresenter> mSettingsUpdatePresenterProvider, Provider<FirmwareUpdater> mFirmwareUpdaterProvider, Provider<SpDeviceManagerProvider> mSpDeviceManagerProvider) {  
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;
    assert mContextProvider != null;
    this.mContextProvider = mContextProvider;
    assert mSpDeviceConnectionManagerProvider != null;
    this.mSpDeviceConnectionManagerProvider = mSpDeviceConnectionManagerProvider;
    assert mSpUserManagerProvider != null;
    this.mSpUserManagerProvider = mSpUserManagerProvider;
    assert mSettingsUpdatePresenterProvider != null;
    this.mSettingsUpdatePresenterProvider = mSettingsUpdatePresenterProvider;
    assert mFirmwareUpdaterProvider != null;
    this.mFirmwareUpdaterProvider = mFirmwareUpdaterProvider;
    assert mSpDeviceManagerProvider != null;
    this.mSpDeviceManagerProvider = mSpDeviceManagerProvider;
  }

  /**
   * Static factory with the same provider order as the constructor.
   */
  public static MembersInjector<SettingsUpdateFragment> create(Provider<Bus> mBusProvider, Provider<Context> mContextProvider, Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider, Provider<SpUserManager> mSpUserManagerProvider, Provider<SettingsUpdatePresenter> mSettingsUpdatePresenterProvider, Provider<FirmwareUpdater> mFirmwareUpdaterProvider, Provider<SpDeviceManagerProvider> mSpDeviceManagerProvider) {  
      return new SettingsUpdateFragment_MembersInjector(mBusProvider, mContextProvider, mSpDeviceConnectionManagerProvider, mSpUserManagerProvider, mSettingsUpdatePresenterProvider, mFirmwareUpdaterProvider, mSpDeviceManagerProvider);
  }

  @Override
  public void injectMembers(SettingsUpdateFragment instance) {
    // Rejects null before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each get() happens at injection time, so whether instances are shared depends on each
    // provider's scope.
    instance.mBus = mBusProvider.get();  
    instance.mContext = mContextProvider.get();  
    ((RootFragment)instance).mSpDeviceConnectionManager = mSpDeviceConnectionManagerProvider.get();  
    instance.mSpUserManager = mSpUserManagerProvider.get();  
    // This and the next two fields are declared in SettingsUpdateFragment itself.
    instance.mSettingsUpdatePresenter = mSettingsUpdatePresenterProvider.get();  
    instance.mFirmwareUpdater = mFirmwareUpdaterProvider.get();  
    instance.mSpDeviceManagerProvider = mSpDeviceManagerProvider.get();  
    // The fragment's own mSpDeviceConnectionManager hides RootFragment's field of the same name.
    // The cast line above fills the parent's copy and this line fills the subclass's, with the
    // provider asked once for each.
    instance.mSpDeviceConnectionManager = mSpDeviceConnectionManagerProvider.get();  
  }

}
