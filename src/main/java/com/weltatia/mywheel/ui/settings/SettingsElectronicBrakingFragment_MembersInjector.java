/*
 * Fills the electronic braking fragment's injected fields from seven providers, some declared in
 * its ancestor classes and some in the fragment itself. create and the constructor only store the
 * providers. Every field assignment in injectMembers makes its own get() call, so the context
 * provider is asked twice, for the ancestor's field and for the fragment's field.
 */
package com.weltatia.mywheel.ui.settings;

import android.content.Context;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.bluetooth.DeviceInfoServiceCollector;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.sharedui.common.BadgeManager;
import com.weltatia.mywheel.sharedui.common.RootFragment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsElectronicBrakingFragment_MembersInjector implements MembersInjector<SettingsElectronicBrakingFragment> {
  private final Provider<Bus> mBusProvider;
  private final Provider<Context> mContextProvider;
  private final Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider;
  private final Provider<SpUserManager> mSpUserManagerProvider;
  private final Provider<DeviceInfoServiceCollector> mDeviceInfoServiceCollectorProvider;
  private final Provider<SharedPrefUtils> mSharedPrefUtilsProvider;
  private final Provider<BadgeManager> mBadgeManagerProvider;

  /**
   * The null checks are Java assertions, so they run only when assertions are enabled; otherwise a
   * null provider is stored and fails later at get().
   */
  public SettingsElectronicBrakingFragment_MembersInjector(Provider<Bus> mBusProvider, Provider<Context> mContextProvider, Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider, Provider<SpUserManager> mSpUserManagerProvider, Provider<DeviceInfoServiceCollector> mDeviceInfoServiceCollectorProvider, Provider<SharedPrefUtils> mSharedPrefUtilsProvider, Provider<BadgeManager> mBadgeManagerProvider) {  
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;
    assert mContextProvider != null;
    this.mContextProvider = mContextProvider;
    assert mSpDeviceConnectionManagerProvider != null;
    this.mSpDeviceConnectionManagerProvider = mSpDeviceConnectionManagerProvider;
    assert mSpUserManagerProvider != null;
    this.mSpUserManagerProvider = mSpUserManagerProvider;
    assert mDeviceInfoServiceCollectorProvider != null;
    this.mDeviceInfoServiceCollectorProvider = mDeviceInfoServiceCollectorProvider;
    assert mSharedPrefUtilsProvider != null;
    this.mSharedPrefUtilsProvider = mSharedPrefUtilsProvider;
    assert mBadgeManagerProvider != null;
    this.mBadgeManagerProvider = mBadgeManagerProvider;
  }

  public static MembersInjector<SettingsElectronicBrakingFragment> create(Provider<Bus> mBusProvider, Provider<Context> mContextProvider, Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider, Provider<SpUserManager> mSpUserManagerProvider, Provider<DeviceInfoServiceCollector> mDeviceInfoServiceCollectorProvider, Provider<SharedPrefUtils> mSharedPrefUtilsProvider, Provider<BadgeManager> mBadgeManagerProvider) {  
      return new SettingsElectronicBrakingFragment_MembersInjector(mBusProvider, mContextProvider, mSpDeviceConnectionManagerProvider, mSpUserManagerProvider, mDeviceInfoServiceCollectorProvider, mSharedPrefUtilsProvider, mBadgeManagerProvider);
  }

  @Override
  public void injectMembers(SettingsElectronicBrakingFragment instance) {
    // Injecting into a null fragment fails immediately with an explicit NullPointerException
    // instead of at the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Ancestor fields are filled first, then the fragment's own fields.
    instance.mBus = mBusProvider.get();
    // The fragment hides RootFragment's mContext with its own field
    ((RootFragment) instance).mContext = mContextProvider.get();
    instance.mSpDeviceConnectionManager = mSpDeviceConnectionManagerProvider.get();
    instance.mSpUserManager = mSpUserManagerProvider.get();
    // This second get() fills the fragment's own context field. onCreateView later overwrites it
    // with the host activity.
    instance.mContext = mContextProvider.get();
    instance.mDeviceInfoServiceCollector = mDeviceInfoServiceCollectorProvider.get();
    instance.mSharedPrefUtils = mSharedPrefUtilsProvider.get();
    // The badge manager must be set before onResume, which uses it on every resume.
    instance.mBadgeManager = mBadgeManagerProvider.get();
  }
}
