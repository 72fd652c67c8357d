/*
 * Fills ten injectable fields of a SpPartnerLocatorFragment from providers captured at
 * construction. The static create method forwards its arguments in the same order to the
 * constructor. injectMembers checks the target for null, then calls get on each provider once and
 * assigns the result in field order. The context is written through a RootFragment cast, so it
 * lands in the field declared on that type.
 */
package com.weltatia.mywheel.ui.settings;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.cloud.data.DataStore;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.data.trips.ServiceAlertManager;
import com.weltatia.mywheel.service.phone.LocationMonitor;
import com.weltatia.mywheel.sharedui.common.BadgeManager;
import com.weltatia.mywheel.sharedui.common.RootFragment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SpPartnerLocatorFragment_MembersInjector implements MembersInjector<SpPartnerLocatorFragment> {
  private final Provider<Bus> mBusProvider;
  private final Provider<Context> mContextProvider;
  private final Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider;
  /**
   * Despite its name, this supplies a LocationMonitor, and its value is stored into the fragment's
   * mLocationManager field.
   */
  private final Provider<LocationMonitor> mLocationManagerProvider;
  private final Provider<SpUserManager> mSpUserManagerProvider;
  /**
   * Supplies the support-library FragmentManager, so the fragment uses whichever instance the
   * dagger graph provides.
   */
  private final Provider<FragmentManager> mFragmentManagerProvider;
  private final Provider<ServiceAlertManager> mServiceAlertManagerProvider;
  private final Provider<DataStore> mDataStoreProvider;
  private final Provider<SharedPrefUtils> mSharedPrefUtilsProvider;
  private final Provider<BadgeManager> mBadgeManagerProvider;

  /**
   * The parameter order here must match create and the call inside it. Swapping two providers of
   * the same type would compile and then fill the wrong fields.
   */
  public SpPartnerLocatorFragment_MembersInjector(
      Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<LocationMonitor> mLocationManagerProvider,
      Provider<SpUserManager> mSpUserManagerProvider,
      Provider<FragmentManager> mFragmentManagerProvider,
      Provider<ServiceAlertManager> mServiceAlertManagerProvider,
      Provider<DataStore> mDataStoreProvider,
      Provider<SharedPrefUtils> mSharedPrefUtilsProvider,
      Provider<BadgeManager> mBadgeManagerProvider) {
    // Each assert only runs with assertions enabled. Without them a null provider is stored and
    // first fails when injectMembers calls get on it.
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;
    assert mContextProvider != null;
    this.mContextProvider = mContextProvider;
    assert mSpDeviceConnectionManagerProvider != null;
    this.mSpDeviceConnectionManagerProvider = mSpDeviceConnectionManagerProvider;
    assert mLocationManagerProvider != null;
    this.mLocationManagerProvider = mLocationManagerProvider;
    assert mSpUserManagerProvider != null;
    this.mSpUserManagerProvider = mSpUserManagerProvider;
    assert mFragmentManagerProvider != null;
    this.mFragmentManagerProvider = mFragmentManagerProvider;
    assert mServiceAlertManagerProvider != null;
    this.mServiceAlertManagerProvider = mServiceAlertManagerProvider;
    assert mDataStoreProvider != null;
    this.mDataStoreProvider = mDataStoreProvider;
    assert mSharedPrefUtilsProvider != null;
    this.mSharedPrefUtilsProvider = mSharedPrefUtilsProvider;
    assert mBadgeManagerProvider != null;
    this.mBadgeManagerProvider = mBadgeManagerProvider;
  }

  /**
   * Builds a new injector on each call and keeps no shared state between injectors.
   */
  public static MembersInjector<SpPartnerLocatorFragment> create(
      Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<LocationMonitor> mLocationManagerProvider,
      Provider<SpUserManager> mSpUserManagerProvider,
      Provider<FragmentManager> mFragmentManagerProvider,
      Provider<ServiceAlertManager> mServiceAlertManagerProvider,
      Provider<DataStore> mDataStoreProvider,
      Provider<SharedPrefUtils> mSharedPrefUtilsProvider,
      Provider<BadgeManager> mBadgeManagerProvider) {
    return new SpPartnerLocatorFragment_MembersInjector(mBusProvider, mContextProvider, mSpDeviceConnectionManagerProvider, mLocationManagerProvider, mSpUserManagerProvider, mFragmentManagerProvider, mServiceAlertManagerProvider, mDataStoreProvider, mSharedPrefUtilsProvider, mBadgeManagerProvider);
  }

  @Override
  public void injectMembers(SpPartnerLocatorFragment instance) {
    // A null target throws before any provider is called, so no dependency is created for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The next write puts the context into the field declared on RootFragment, selected by the
    // cast, rather than into one reached through the subclass type.
    instance.mBus = mBusProvider.get();
    ((RootFragment) instance).mContext = mContextProvider.get();
    instance.mSpDeviceConnectionManager = mSpDeviceConnectionManagerProvider.get();
    // The LocationMonitor lands in a field named mLocationManager, so code reading that field gets
    // the monitor type.
    instance.mLocationManager = mLocationManagerProvider.get();
    instance.mSpUserManager = mSpUserManagerProvider.get();
    instance.mFragmentManager = mFragmentManagerProvider.get();
    instance.mServiceAlertManager = mServiceAlertManagerProvider.get();
    instance.mDataStore = mDataStoreProvider.get();
    instance.mSharedPrefUtils = mSharedPrefUtilsProvider.get();
    // Every provider is called exactly once per injection. Injecting the same fragment twice
    // therefore asks all ten providers again and overwrites each field.
    instance.mBadgeManager = mBadgeManagerProvider.get();
  }
}
