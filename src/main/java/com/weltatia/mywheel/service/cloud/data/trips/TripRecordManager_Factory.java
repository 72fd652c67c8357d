/*
 * Supplies TripRecordManager instances to Dagger by holding one Provider for each of the nine
 * constructor dependencies. Providers are stored by the constructor or the static create method.
 * Each get call then asks every provider for a value and passes the results straight to the
 * TripRecordManager constructor. Nothing is cached here, so every get builds a new
 * TripRecordManager, and any sharing of dependencies depends on the providers passed in.
 */
package com.weltatia.mywheel.service.cloud.data.trips;

import android.content.Context;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.data.DataStore;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.data.WheelManager;
import com.weltatia.mywheel.service.phone.LocationMonitor;
import com.weltatia.mywheel.service.phone.NetworkMonitor;
import com.weltatia.mywheel.service.phone.PhoneBatteryMonitor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TripRecordManager_Factory implements Factory<TripRecordManager> {
  /**
   * Providers are kept instead of their values, so each dependency is resolved at every get call
   * rather than when the factory is built.
   */
  private final Provider<Context> contextProvider;
  private final Provider<AndroidApiClient> androidApiClientProvider;
  private final Provider<DataStore> dataStoreProvider;
  private final Provider<LocationMonitor> locationMonitorProvider;
  private final Provider<WheelManager> wheelManagerProvider;
  private final Provider<Bus> busProvider;
  private final Provider<NetworkMonitor> networkMonitorProvider;
  private final Provider<PhoneBatteryMonitor> phoneBatteryMonitorProvider;
  private final Provider<SpUserManager> spUserManagerProvider;

  public TripRecordManager_Factory(
      Provider<Context> contextProvider,
      Provider<AndroidApiClient> androidApiClientProvider,
      Provider<DataStore> dataStoreProvider,
      Provider<LocationMonitor> locationMonitorProvider,
      Provider<WheelManager> wheelManagerProvider,
      Provider<Bus> busProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<PhoneBatteryMonitor> phoneBatteryMonitorProvider,
      Provider<SpUserManager> spUserManagerProvider) {
    // These asserts check for null only when the JVM runs with assertions enabled. Otherwise a
    // null provider is stored and fails with a NullPointerException at the first get.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert androidApiClientProvider != null;
    this.androidApiClientProvider = androidApiClientProvider;
    assert dataStoreProvider != null;
    this.dataStoreProvider = dataStoreProvider;
    assert locationMonitorProvider != null;
    this.locationMonitorProvider = locationMonitorProvider;
    assert wheelManagerProvider != null;
    this.wheelManagerProvider = wheelManagerProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert networkMonitorProvider != null;
    this.networkMonitorProvider = networkMonitorProvider;
    assert phoneBatteryMonitorProvider != null;
    this.phoneBatteryMonitorProvider = phoneBatteryMonitorProvider;
    assert spUserManagerProvider != null;
    this.spUserManagerProvider = spUserManagerProvider;
  }

  @Override
  public TripRecordManager get() {
    // The argument order must match the TripRecordManager constructor's parameter order. Every
    // parameter type here differs, so a swapped pair would fail to compile.
    return new TripRecordManager(
        contextProvider.get(),
        androidApiClientProvider.get(),
        dataStoreProvider.get(),
        locationMonitorProvider.get(),
        wheelManagerProvider.get(),
        busProvider.get(),
        networkMonitorProvider.get(),
        phoneBatteryMonitorProvider.get(),
        spUserManagerProvider.get());
  }

  /**
   * Returns the factory typed as the Factory interface. It is equivalent to calling the
   * constructor with the same nine providers in the same order.
   */
  public static Factory<TripRecordManager> create(
      Provider<Context> contextProvider,
      Provider<AndroidApiClient> androidApiClientProvider,
      Provider<DataStore> dataStoreProvider,
      Provider<LocationMonitor> locationMonitorProvider,
      Provider<WheelManager> wheelManagerProvider,
      Provider<Bus> busProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<PhoneBatteryMonitor> phoneBatteryMonitorProvider,
      Provider<SpUserManager> spUserManagerProvider) {
    return new TripRecordManager_Factory(
        contextProvider,
        androidApiClientProvider,
        dataStoreProvider,
        locationMonitorProvider,
        wheelManagerProvider,
        busProvider,
        networkMonitorProvider,
        phoneBatteryMonitorProvider,
        spUserManagerProvider);
  }
}
