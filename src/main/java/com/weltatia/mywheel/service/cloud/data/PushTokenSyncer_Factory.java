/*
 * Supplies PushTokenSyncer instances to the injector. It keeps four providers and, on each get(),
 * reads context, API client, bus and preferences helper from them in the order the syncer
 * constructor takes them. Each call creates a new syncer, and that constructor registers the
 * syncer on the bus it receives, so repeated get() calls add repeated bus subscribers.
 */
package com.weltatia.mywheel.service.cloud.data;

import android.content.Context;

import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PushTokenSyncer_Factory implements Factory<PushTokenSyncer> {
  private final Provider<Context> contextProvider;
  private final Provider<AndroidApiClient> androidApiClientProvider;
  private final Provider<com.squareup.otto.Bus> busProvider;
  private final Provider<SharedPrefUtils> sharedPrefUtilsProvider;

  public PushTokenSyncer_Factory(
      Provider<Context> contextProvider,
      Provider<AndroidApiClient> androidApiClientProvider,
      Provider<com.squareup.otto.Bus> busProvider,
      Provider<SharedPrefUtils> sharedPrefUtilsProvider) {  
    // The asserts only check for null when assertions are enabled; with them off, a null provider
    // surfaces as a NullPointerException inside get().
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert androidApiClientProvider != null;
    this.androidApiClientProvider = androidApiClientProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert sharedPrefUtilsProvider != null;
    this.sharedPrefUtilsProvider = sharedPrefUtilsProvider;
  }

  @Override
  public PushTokenSyncer get() {    
    return new PushTokenSyncer(contextProvider.get(), androidApiClientProvider.get(), busProvider.get(), sharedPrefUtilsProvider.get());
  }

  public static Factory<PushTokenSyncer> create(
      Provider<Context> contextProvider,
      Provider<AndroidApiClient> androidApiClientProvider,
      Provider<com.squareup.otto.Bus> busProvider,
      Provider<SharedPrefUtils> sharedPrefUtilsProvider) {  
    // Static shortcut that behaves exactly like calling the constructor with the same four
    // providers.
    return new PushTokenSyncer_Factory(contextProvider, androidApiClientProvider, busProvider, sharedPrefUtilsProvider);
  }
}
