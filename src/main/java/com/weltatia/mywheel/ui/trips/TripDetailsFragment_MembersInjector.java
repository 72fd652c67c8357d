/*
 * Fills the injected fields of a TripDetailsFragment from a set of providers. The constructor
 * stores one Provider per dependency. injectMembers then calls get on each provider and assigns
 * the value, including the mBus field of RootFragment, which the subclass's own mBus hides. A
 * provider is asked again on every injection, so whether values are shared across fragments
 * depends on that provider's scope.
 */
package com.weltatia.mywheel.ui.trips;

import android.content.Context;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.cloud.data.DataStore;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.sharedui.common.RootFragment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TripDetailsFragment_MembersInjector implements MembersInjector<TripDetailsFragment> {
  private final Provider<Bus> mBusProvider;
  private final Provider<Context> mContextProvider;
  private final Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider;
  private final Provider<DataStore> mDataStoreProvider;
  private final Provider<SharedPrefUtils> mSharedPrefUtilsProvider;
  private final Provider<SpUserManager> mSpUserManagerProvider;

  public TripDetailsFragment_MembersInjector(
      Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<DataStore> mDataStoreProvider,
      Provider<SharedPrefUtils> mSharedPrefUtilsProvider,
      Provider<SpUserManager> mSpUserManagerProvider) {
    // assert statements run only when assertions are enabled; with them off, a null provider is
    // stored and fails only later, at injectMembers.
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;
    assert mContextProvider != null;
    this.mContextProvider = mContextProvider;
    assert mSpDeviceConnectionManagerProvider != null;
    this.mSpDeviceConnectionManagerProvider = mSpDeviceConnectionManagerProvider;
    assert mDataStoreProvider != null;
    this.mDataStoreProvider = mDataStoreProvider;
    assert mSharedPrefUtilsProvider != null;
    this.mSharedPrefUtilsProvider = mSharedPrefUtilsProvider;
    assert mSpUserManagerProvider != null;
    this.mSpUserManagerProvider = mSpUserManagerProvider;
  }

  /**
   * Only forwards to the constructor, so the same non-null rule applies.
   */
  public static MembersInjector<TripDetailsFragment> create(
      Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<DataStore> mDataStoreProvider,
      Provider<SharedPrefUtils> mSharedPrefUtilsProvider,
      Provider<SpUserManager> mSpUserManagerProvider) {
    return new TripDetailsFragment_MembersInjector(
        mBusProvider,
        mContextProvider,
        mSpDeviceConnectionManagerProvider,
        mDataStoreProvider,
        mSharedPrefUtilsProvider,
        mSpUserManagerProvider);
  }

  @Override
  public void injectMembers(TripDetailsFragment instance) {
    // An explicit check gives a clear message instead of a failure partway through assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    ((RootFragment) instance).mBus = mBusProvider.get();
    instance.mContext = mContextProvider.get();
    instance.mSpDeviceConnectionManager = mSpDeviceConnectionManagerProvider.get();
    instance.mBus = mBusProvider.get();
    instance.mDataStore = mDataStoreProvider.get();
    instance.mSharedPrefUtils = mSharedPrefUtilsProvider.get();
    instance.mSpUserManager = mSpUserManagerProvider.get();
  }
}
