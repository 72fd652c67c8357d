/*
 * Supplies TripSyncer objects through Dagger's Factory interface. It holds one javax.inject
 * Provider for each of TripSyncer's nine constructor arguments. The static create method stores
 * those providers in a new factory. Each get() call then asks every provider for a value and
 * passes the values, in order, to a new TripSyncer. The factory keeps no instance of its own, so
 * every get() call constructs a fresh TripSyncer.
 */
package com.weltatia.mywheel.service.cloud.data.trips;

import android.content.Context;

import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.data.DataStore;
import com.weltatia.mywheel.service.cloud.data.OrmLiteDatabaseHelper;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.WheelManager;
import com.weltatia.mywheel.service.phone.NetworkMonitor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TripSyncer_Factory implements Factory<TripSyncer> {
  /**
   * One provider per TripSyncer dependency; none is resolved until get() runs, so building the
   * factory never builds a dependency.
   */
  private final Provider<Context> contextProvider;
  private final Provider<AndroidApiClient> androidApiClientProvider;
  private final Provider<DataStore> dataStoreProvider;
  private final Provider<TripRecordManager> tripRecordManagerProvider;
  private final Provider<com.squareup.otto.Bus> busProvider;
  private final Provider<WheelManager> wheelManagerProvider;
  private final Provider<OrmLiteDatabaseHelper> ormLiteDatabaseHelperProvider;
  private final Provider<NetworkMonitor> networkMonitorProvider;
  private final Provider<SharedPrefUtils> sharedPrefUtilsProvider;

  public TripSyncer_Factory(Provider<Context> contextProvider,
      Provider<AndroidApiClient> androidApiClientProvider,
      Provider<DataStore> dataStoreProvider,
      Provider<TripRecordManager> tripRecordManagerProvider,
      Provider<com.squareup.otto.Bus> busProvider,
      Provider<WheelManager> wheelManagerProvider,
      Provider<OrmLiteDatabaseHelper> ormLiteDatabaseHelperProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<SharedPrefUtils> sharedPrefUtilsProvider) {  
    // These checks are Java assert statements and only run when assertions are enabled; otherwise
    // a null provider is stored and later fails with a NullPointerException inside get().
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert androidApiClientProvider != null;
    this.androidApiClientProvider = androidApiClientProvider;
    assert dataStoreProvider != null;
    this.dataStoreProvider = dataStoreProvider;
    assert tripRecordManagerProvider != null;
    this.tripRecordManagerProvider = tripRecordManagerProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert wheelManagerProvider != null;
    this.wheelManagerProvider = wheelManagerProvider;
    assert ormLiteDatabaseHelperProvider != null;
    this.ormLiteDatabaseHelperProvider = ormLiteDatabaseHelperProvider;
    assert networkMonitorProvider != null;
    this.networkMonitorProvider = networkMonitorProvider;
    assert sharedPrefUtilsProvider != null;
    this.sharedPrefUtilsProvider = sharedPrefUtilsProvider;
  }

  @Override
  public TripSyncer get() {    
    // The providers are queried left to right at this point, so any dependency a provider creates
    // lazily comes into being on the first TripSyncer request. The argument order must match
    // TripSyncer's constructor; all nine types differ, so a mismatch fails to compile rather than
    // swapping values silently.
    return new TripSyncer(contextProvider.get(), androidApiClientProvider.get(), dataStoreProvider.get(), tripRecordManagerProvider.get(), busProvider.get(), wheelManagerProvider.get(), ormLiteDatabaseHelperProvider.get(), networkMonitorProvider.get(), sharedPrefUtilsProvider.get());
  }

  /**
   * Returns the factory as a plain Factory<TripSyncer>, doing no work beyond storing the
   * providers.
   */
  public static Factory<TripSyncer> create(Provider<Context> contextProvider,
      Provider<AndroidApiClient> androidApiClientProvider,
      Provider<DataStore> dataStoreProvider,
      Provider<TripRecordManager> tripRecordManagerProvider,
      Provider<com.squareup.otto.Bus> busProvider,
      Provider<WheelManager> wheelManagerProvider,
      Provider<OrmLiteDatabaseHelper> ormLiteDatabaseHelperProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<SharedPrefUtils> sharedPrefUtilsProvider) {  
    return new TripSyncer_Factory(contextProvider, androidApiClientProvider, dataStoreProvider, tripRecordManagerProvider, busProvider, wheelManagerProvider, ormLiteDatabaseHelperProvider, networkMonitorProvider, sharedPrefUtilsProvider);
  }
}
