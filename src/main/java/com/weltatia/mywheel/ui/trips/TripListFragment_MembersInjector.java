/*
 * Fills the injectable fields of a TripListFragment from seven Providers, one per field, held as
 * final fields. create is a static factory that does the same as the constructor. injectMembers
 * calls get() on each provider once and assigns the result straight onto the fragment's fields.
 * The two static helpers set a single field from a provider the caller supplies and leave the
 * others untouched.
 */
package com.weltatia.mywheel.ui.trips;

import android.content.Context;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.cloud.data.DataStore;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.data.trips.TripSyncer;
import com.weltatia.mywheel.sharedui.common.RootFragment;
import com.weltatia.mywheel.sharedui.progress.ProgressView;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TripListFragment_MembersInjector implements MembersInjector<TripListFragment> {
  private final Provider<Bus> mBusProvider;

  private final Provider<Context> mContextProvider;

  private final Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider;

  private final Provider<DataStore> mDataStoreProvider;

  private final Provider<TripSyncer> mTripSyncerProvider;

  private final Provider<SpUserManager> mSpUserManagerProvider;

  private final Provider<ProgressView> mProgressViewProvider;

  public TripListFragment_MembersInjector(
      Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<DataStore> mDataStoreProvider,
      Provider<TripSyncer> mTripSyncerProvider,
      Provider<SpUserManager> mSpUserManagerProvider,
      Provider<ProgressView> mProgressViewProvider) { 
    // These asserts only run when assertions are enabled; otherwise a null provider is stored and
    // fails later, when injectMembers calls get() on it.
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;
    assert mContextProvider != null;
    this.mContextProvider = mContextProvider;
    assert mSpDeviceConnectionManagerProvider != null;
    this.mSpDeviceConnectionManagerProvider = mSpDeviceConnectionManagerProvider;
    assert mDataStoreProvider != null;
    this.mDataStoreProvider = mDataStoreProvider;
    assert mTripSyncerProvider != null;
    this.mTripSyncerProvider = mTripSyncerProvider;
    assert mSpUserManagerProvider != null;
    this.mSpUserManagerProvider = mSpUserManagerProvider;
    assert mProgressViewProvider != null;
    this.mProgressViewProvider = mProgressViewProvider;
  }

  public static MembersInjector<TripListFragment> create(
      Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<DataStore> mDataStoreProvider,
      Provider<TripSyncer> mTripSyncerProvider,
      Provider<SpUserManager> mSpUserManagerProvider,
      Provider<ProgressView> mProgressViewProvider) {
    return new TripListFragment_MembersInjector(mBusProvider, mContextProvider, mSpDeviceConnectionManagerProvider, mDataStoreProvider, mTripSyncerProvider, mSpUserManagerProvider, mProgressViewProvider);
  }

  @Override
  public void injectMembers(TripListFragment instance) {
    // A null fragment is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in order; if a get() throws, the fields already assigned keep their new
    // values. On the next line the cast makes the assignment target the mContext field declared on
    // RootFragment.
    instance.mBus = mBusProvider.get();
    (( RootFragment) instance).mContext = mContextProvider.get();
    instance.mSpDeviceConnectionManager = mSpDeviceConnectionManagerProvider.get();
    instance.mDataStore = mDataStoreProvider.get();
    instance.mTripSyncer = mTripSyncerProvider.get();
    instance.mSpUserManager = mSpUserManagerProvider.get();
    instance.mProgressView = mProgressViewProvider.get();
  }

  /**
   * A null instance raises NullPointerException from the field access, and get() is called once
   * per call.
   */
  public static void injectMDataStore(TripListFragment instance, Provider<DataStore> mDataStoreProvider) {
    instance.mDataStore = mDataStoreProvider.get();
  }

  public static void injectMTripSyncer(TripListFragment instance, Provider<TripSyncer> mTripSyncerProvider) {
    instance.mTripSyncer = mTripSyncerProvider.get();
  }
}
