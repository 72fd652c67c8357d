/*
 * Dagger factory for EventSyncer. It keeps the four providers given at construction, and on each
 * get() asks them for a Context, Otto Bus, DataStore and AndroidApiClient and passes them in that
 * order to the EventSyncer constructor. create() only wraps the constructor. The non-null checks
 * are assertions, which run only when Java assertions are enabled.
 */
package com.weltatia.mywheel.service.cloud.data;

import android.content.Context;

import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EventSyncer_Factory implements Factory<EventSyncer> {
  private final Provider<Context> contextProvider;

  private final Provider<com.squareup.otto.Bus> busProvider;

  private final Provider<DataStore> dataStoreProvider;

  private final Provider<AndroidApiClient> androidApiClientProvider;

  public EventSyncer_Factory(
      Provider<Context> contextProvider,
      Provider<com.squareup.otto.Bus> busProvider,
      Provider<DataStore> dataStoreProvider,
      Provider<AndroidApiClient> androidApiClientProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert dataStoreProvider != null;
    this.dataStoreProvider = dataStoreProvider;
    assert androidApiClientProvider != null;
    this.androidApiClientProvider = androidApiClientProvider;
  }

  @Override
  public EventSyncer get() {
    // Every call builds a new EventSyncer, and that constructor registers the new instance on the
    // bus, so each one receives bus events.
    return new EventSyncer(
        contextProvider.get(),
        busProvider.get(),
        dataStoreProvider.get(),
        androidApiClientProvider.get());
  }

  public static Factory<EventSyncer> create(
      Provider<Context> contextProvider,
      Provider<com.squareup.otto.Bus> busProvider,
      Provider<DataStore> dataStoreProvider,
      Provider<AndroidApiClient> androidApiClientProvider) {
    return new EventSyncer_Factory(
        contextProvider, busProvider, dataStoreProvider, androidApiClientProvider);
  }
}
