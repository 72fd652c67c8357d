package com.weltatia.mywheel.service.cloud.data;

import android.content.Context;

import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;

import dagger.internal.b_2;

import javax.inject.Provider;

/**
 * Each get() builds a new EventSyncer, which registers itself on the bus. get() itself never
 * reuses an instance.
 */
public final class EventSyncer_Factory implements b_2<EventSyncer> {
  private final Provider<Context> contextProvider;

  private final Provider<com.squareup.a.b_2> busProvider;

  private final Provider<DataStore> dataStoreProvider;

  private final Provider<AndroidApiClient> androidApiClientProvider;

  public EventSyncer_Factory(
      Provider<Context> contextProvider,
      Provider<com.squareup.a.b_2> busProvider,
      Provider<DataStore> dataStoreProvider,
      Provider<AndroidApiClient> androidApiClientProvider) {
    // These asserts only run when assertions are enabled; otherwise a null provider fails later,
    // in get().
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
    // The arguments must stay in the EventSyncer constructor's parameter order.
    return new EventSyncer(
        contextProvider.get(),
        busProvider.get(),
        dataStoreProvider.get(),
        androidApiClientProvider.get());
  }

  public static b_2<EventSyncer> create(
      Provider<Context> contextProvider,
      Provider<com.squareup.a.b_2> busProvider,
      Provider<DataStore> dataStoreProvider,
      Provider<AndroidApiClient> androidApiClientProvider) {
    return new EventSyncer_Factory(
        contextProvider, busProvider, dataStoreProvider, androidApiClientProvider);
  }
}
