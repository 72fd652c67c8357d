/*
 * Dagger members injector that fills the dependency fields of a YourWheelSettingsFragment from
 * twelve providers. The providers are handed in once through create or the constructor and kept.
 * injectMembers then reads each provider and writes the result straight into the fragment's
 * fields, so those fields must be visible from this package. One provider, for
 * DeviceInfoServiceCollector, feeds two fields. The SpUserManager provider is read twice, once
 * through a ProfileRootFragment view of the instance.
 */
package com.weltatia.mywheel.ui.settings;

import android.content.Context;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.bluetooth.AutoConnector;
import com.weltatia.mywheel.service.bluetooth.DeviceInfoServiceCollector;
import com.weltatia.mywheel.service.bluetooth.FirmwareUpdater;
import com.weltatia.mywheel.service.bluetooth.SpDeviceCommunicationManager;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider;
import com.weltatia.mywheel.service.bluetooth.WheelAuthManager;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.sharedui.common.BadgeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class YourWheelSettingsFragment_MembersInjector implements MembersInjector<YourWheelSettingsFragment> {
  private final Provider<Bus> mBusProvider;
  private final Provider<Context> mContextProvider;
  private final Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider;
  private final Provider<SpUserManager> mSpUserManagerProvider;
  private final Provider<WheelAuthManager> mWheelAuthManagerProvider;
  private final Provider<FirmwareUpdater> mFirmwareUpdaterProvider;
  private final Provider<SpDeviceManagerProvider> mSpDeviceManagerProvider;
  private final Provider<AutoConnector> mAutoConnectorProvider;
  /**
   * One provider serves two targets; injectMembers calls get() on it separately for
   * mDeviceInfoCollector and for mDeviceInfoServiceCollector.
   */
  private final Provider<DeviceInfoServiceCollector> mDeviceInfoCollectorAndMDeviceInfoServiceCollectorProvider;
  private final Provider<SpDeviceCommunicationManager> mSpDeviceCommunicationManagerProvider;
  private final Provider<SharedPrefUtils> mSharedPrefUtilsProvider;
  private final Provider<BadgeManager> mBadgeManagerProvider;

  /**
   * Argument order must match create and the field list; the providers are only kept here and are
   * not read until injectMembers runs.
   */
  public YourWheelSettingsFragment_MembersInjector(
      Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<SpUserManager> mSpUserManagerProvider,
      Provider<WheelAuthManager> mWheelAuthManagerProvider,
      Provider<FirmwareUpdater> mFirmwareUpdaterProvider,
      Provider<SpDeviceManagerProvider> mSpDeviceManagerProvider,
      Provider<AutoConnector> mAutoConnectorProvider,
      Provider<DeviceInfoServiceCollector> mDeviceInfoCollectorAndMDeviceInfoServiceCollectorProvider,
      Provider<SpDeviceCommunicationManager> mSpDeviceCommunicationManagerProvider,
      Provider<SharedPrefUtils> mSharedPrefUtilsProvider,
      Provider<BadgeManager> mBadgeManagerProvider) {
    // Null checks act only when assertions are enabled; with them off, a null provider is stored
    // and fails at injection.
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;
    assert mContextProvider != null;
    this.mContextProvider = mContextProvider;
    assert mSpDeviceConnectionManagerProvider != null;
    this.mSpDeviceConnectionManagerProvider = mSpDeviceConnectionManagerProvider;
    assert mSpUserManagerProvider != null;
    this.mSpUserManagerProvider = mSpUserManagerProvider;
    assert mWheelAuthManagerProvider != null;
    this.mWheelAuthManagerProvider = mWheelAuthManagerProvider;
    assert mFirmwareUpdaterProvider != null;
    this.mFirmwareUpdaterProvider = mFirmwareUpdaterProvider;
    assert mSpDeviceManagerProvider != null;
    this.mSpDeviceManagerProvider = mSpDeviceManagerProvider;
    assert mAutoConnectorProvider != null;
    this.mAutoConnectorProvider = mAutoConnectorProvider;
    assert mDeviceInfoCollectorAndMDeviceInfoServiceCollectorProvider != null;
    this.mDeviceInfoCollectorAndMDeviceInfoServiceCollectorProvider = mDeviceInfoCollectorAndMDeviceInfoServiceCollectorProvider;
    assert mSpDeviceCommunicationManagerProvider != null;
    this.mSpDeviceCommunicationManagerProvider = mSpDeviceCommunicationManagerProvider;
    assert mSharedPrefUtilsProvider != null;
    this.mSharedPrefUtilsProvider = mSharedPrefUtilsProvider;
    assert mBadgeManagerProvider != null;
    this.mBadgeManagerProvider = mBadgeManagerProvider;
  }

  /**
   * Static entry point that forwards its twelve arguments unchanged to the constructor.
   */
  public static MembersInjector<YourWheelSettingsFragment> create(
      Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<SpUserManager> mSpUserManagerProvider,
      Provider<WheelAuthManager> mWheelAuthManagerProvider,
      Provider<FirmwareUpdater> mFirmwareUpdaterProvider,
      Provider<SpDeviceManagerProvider> mSpDeviceManagerProvider,
      Provider<AutoConnector> mAutoConnectorProvider,
      Provider<DeviceInfoServiceCollector> mDeviceInfoCollectorAndMDeviceInfoServiceCollectorProvider,
      Provider<SpDeviceCommunicationManager> mSpDeviceCommunicationManagerProvider,
      Provider<SharedPrefUtils> mSharedPrefUtilsProvider,
      Provider<BadgeManager> mBadgeManagerProvider) {
    return new YourWheelSettingsFragment_MembersInjector(mBusProvider, mContextProvider, mSpDeviceConnectionManagerProvider, mSpUserManagerProvider, mWheelAuthManagerProvider, mFirmwareUpdaterProvider, mSpDeviceManagerProvider, mAutoConnectorProvider, mDeviceInfoCollectorAndMDeviceInfoServiceCollectorProvider, mSpDeviceCommunicationManagerProvider, mSharedPrefUtilsProvider, mBadgeManagerProvider);
  }

  @Override
  public void injectMembers(YourWheelSettingsFragment instance) {
    // A null instance fails fast with a NullPointerException, before any provider is read.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Every field gets its own get() call, so whether two fields share one object depends on how
    // each provider is scoped.
    instance.mBus = mBusProvider.get();
    instance.mContext = mContextProvider.get();
    instance.mSpDeviceConnectionManager = mSpDeviceConnectionManagerProvider.get();
    ((ProfileRootFragment) instance).mSpUserManager = mSpUserManagerProvider.get();
    instance.mWheelAuthManager = mWheelAuthManagerProvider.get();
    instance.mFirmwareUpdater = mFirmwareUpdaterProvider.get();
    // The field is named mSpDeviceManagerProvider, but it receives the SpDeviceManagerProvider
    // object that get() returns, not the Provider itself.
    instance.mSpDeviceManagerProvider = mSpDeviceManagerProvider.get();
    instance.mAutoConnector = mAutoConnectorProvider.get();
    // First of two reads of the shared DeviceInfoServiceCollector provider; the second fills
    // mDeviceInfoServiceCollector two lines below.
    instance.mDeviceInfoCollector = mDeviceInfoCollectorAndMDeviceInfoServiceCollectorProvider.get();
    instance.mSpDeviceCommunicationManager = mSpDeviceCommunicationManagerProvider.get();
    instance.mDeviceInfoServiceCollector = mDeviceInfoCollectorAndMDeviceInfoServiceCollectorProvider.get();
    instance.mSharedPrefUtils = mSharedPrefUtilsProvider.get();
    instance.mBadgeManager = mBadgeManagerProvider.get();
    // Second write from the same provider as the cast write above. Java resolves field access by
    // the static type, so the cast targets mSpUserManager as seen from ProfileRootFragment, and
    // this line targets it as seen from YourWheelSettingsFragment. If the subclass declares its
    // own field with that name, these are two different fields.
    instance.mSpUserManager = mSpUserManagerProvider.get();
  }
}
