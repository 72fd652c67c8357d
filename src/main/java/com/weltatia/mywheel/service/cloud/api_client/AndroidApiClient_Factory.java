/*
 * Supplies AndroidApiClient instances through the dagger Factory contract. The four providers are
 * stored at construction. Each get() call then pulls a fresh value from every provider and passes
 * them to the AndroidApiClient constructor in a fixed order. Nothing is cached here, so whether
 * the client or its dependencies are shared depends on the providers handed in.
 */
package com.weltatia.mywheel.service.cloud.api_client;

import android.content.Context;

import com.weltatia.mywheel.service.cloud.data.PersistenceMap;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.models.account.SpAccountTokenResponse;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AndroidApiClient_Factory implements Factory<AndroidApiClient> {
  private final Provider<Context> contextProvider;
  private final Provider<com.squareup.otto.Bus> busProvider;
  private final Provider<PersistenceMap<String, SpAccountTokenResponse>> userToTokenMapProvider;
  private final Provider<SharedPrefUtils> sharedPrefUtilsProvider;

  public AndroidApiClient_Factory(
      Provider<Context> contextProvider,
      Provider<com.squareup.otto.Bus> busProvider,
      Provider<PersistenceMap<String, SpAccountTokenResponse>> userToTokenMapProvider,
      Provider<SharedPrefUtils> sharedPrefUtilsProvider) {
    // These null checks are Java asserts and only run when assertions are enabled. Otherwise a
    // null provider is stored and fails later, at get().
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert userToTokenMapProvider != null;
    this.userToTokenMapProvider = userToTokenMapProvider;
    assert sharedPrefUtilsProvider != null;
    this.sharedPrefUtilsProvider = sharedPrefUtilsProvider;
  }

  @Override 
  public AndroidApiClient get() {
    // The argument order must match the AndroidApiClient constructor: context, bus, token map,
    // then the shared-preference helper.
    return new AndroidApiClient(
        contextProvider.get(),
        busProvider.get(),
        userToTokenMapProvider.get(),
        sharedPrefUtilsProvider.get());
  }

  public static Factory<AndroidApiClient> create(
      Provider<Context> contextProvider,
      Provider<com.squareup.otto.Bus> busProvider,
      Provider<PersistenceMap<String, SpAccountTokenResponse>> userToTokenMapProvider,
      Provider<SharedPrefUtils> sharedPrefUtilsProvider) {
    return new AndroidApiClient_Factory(contextProvider, busProvider, userToTokenMapProvider, sharedPrefUtilsProvider);
  }
}
