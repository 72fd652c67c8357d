/*
 * Builds WheelEventGenerator instances for Dagger by holding one Provider per constructor
 * dependency and drawing a value from each on every get(). The factory caches nothing, so each
 * get() makes a new WheelEventGenerator. Whether the dependencies it receives are shared depends
 * on how the providers passed in are scoped. The static create method does the same as the public
 * constructor.
 */
package com.weltatia.mywheel.service.cloud.data;

import android.content.Context;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.data.trips.TripRecordManager;
import com.weltatia.mywheel.service.phone.LocationMonitor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WheelEventGenerator_Factory implements Factory<WheelEventGenerator> {
  private final Provider<LocationMonitor> locationManagerProvider;

  private final Provider<DataStore> dataStoreProvider;

  private final Provider<WheelManager> wheelManagerProvider;

  private final Provider<TripRecordManager> tripRecordManagerProvider;

  private final Provider<AndroidApiClient> apiClientProvider;

  private final Provider<Bus> busProvider;

  private final Provider<Context> contextProvider;

  /**
   * Each assert checks one provider for null before storing it. Java runs these checks only when
   * assertions are enabled; otherwise a null provider is stored and get() throws a
   * NullPointerException when it calls it.
   */
  public WheelEventGenerator_Factory(
      Provider<LocationMonitor> locationManagerProvider,
      Provider<DataStore> dataStoreProvider,
      Provider<WheelManager> wheelManagerProvider,
      Provider<TripRecordManager> tripRecordManagerProvider,
      Provider<AndroidApiClient> apiClientProvider,
      Provider<Bus> busProvider,
      Provider<Context> contextProvider) {
    assert locationManagerProvider != null;
    this.locationManagerProvider = locationManagerProvider;
    assert dataStoreProvider != null;
    this.dataStoreProvider = dataStoreProvider;
    assert wheelManagerProvider != null;
    this.wheelManagerProvider = wheelManagerProvider;
    assert tripRecordManagerProvider != null;
    this.tripRecordManagerProvider = tripRecordManagerProvider;
    assert apiClientProvider != null;
    this.apiClientProvider = apiClientProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  /**
   * Each call asks every provider again, so a provider without scoping gives each generator its
   * own LocationMonitor, DataStore and so on. The arguments follow the WheelEventGenerator
   * constructor's parameter order.
   */
  @Override
  public WheelEventGenerator get() {
    return new WheelEventGenerator(
        locationManagerProvider.get(),
        dataStoreProvider.get(),
        wheelManagerProvider.get(),
        tripRecordManagerProvider.get(),
        apiClientProvider.get(),
        busProvider.get(),
        contextProvider.get());
  }

  /**
   * Static entry point equal to calling the constructor. It returns the Factory interface type, so
   * callers depend only on get().
   */
  public static Factory<WheelEventGenerator> create(
      Provider<LocationMonitor> locationManagerProvider,
      Provider<DataStore> dataStoreProvider,
      Provider<WheelManager> wheelManagerProvider,
      Provider<TripRecordManager> tripRecordManagerProvider,
      Provider<AndroidApiClient> apiClientProvider,
      Provider<Bus> busProvider,
      Provider<Context> contextProvider) {
    return new WheelEventGenerator_Factory(
        locationManagerProvider,
        dataStoreProvider,
        wheelManagerProvider,
        tripRecordManagerProvider,
        apiClientProvider,
        busProvider,
        contextProvider);
  }
}
