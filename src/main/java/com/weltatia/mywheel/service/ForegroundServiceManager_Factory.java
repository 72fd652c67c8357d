/*
 * Builds ForegroundServiceManager instances for Dagger. It keeps providers for the bus and the
 * shared-preference helper, and each get() call constructs a new manager from their current
 * values.
 */
package com.weltatia.mywheel.service;

import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ForegroundServiceManager_Factory implements Factory<ForegroundServiceManager> {
  private final Provider<com.squareup.otto.Bus> busProvider;

  private final Provider<SharedPrefUtils> sharedPrefUtilsProvider;

  public ForegroundServiceManager_Factory(
      Provider<com.squareup.otto.Bus> busProvider,
      Provider<SharedPrefUtils> sharedPrefUtilsProvider) {
    assert busProvider != null;
    this.busProvider = busProvider;
    assert sharedPrefUtilsProvider != null;
    this.sharedPrefUtilsProvider = sharedPrefUtilsProvider;
  }

  @Override
  public ForegroundServiceManager get() {
    // Both providers are queried at the moment of each call, in constructor-argument order.
    return new ForegroundServiceManager(busProvider.get(), sharedPrefUtilsProvider.get());
  }

  public static Factory<ForegroundServiceManager> create(
      Provider<com.squareup.otto.Bus> busProvider,
      Provider<SharedPrefUtils> sharedPrefUtilsProvider) {
    return new ForegroundServiceManager_Factory(busProvider, sharedPrefUtilsProvider);
  }
}
