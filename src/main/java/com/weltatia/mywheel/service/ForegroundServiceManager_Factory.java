package com.weltatia.mywheel.service;

import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;

import dagger.internal.b_2;

import javax.inject.Provider;

/**
 * Each get() builds a new ForegroundServiceManager from whatever the two providers return at that
 * moment.
 */
public final class ForegroundServiceManager_Factory implements b_2<ForegroundServiceManager> {
  private final Provider<com.squareup.a.b_2> busProvider;

  private final Provider<SharedPrefUtils> sharedPrefUtilsProvider;

  public ForegroundServiceManager_Factory(
      Provider<com.squareup.a.b_2> busProvider,
      Provider<SharedPrefUtils> sharedPrefUtilsProvider) {
    assert busProvider != null;
    this.busProvider = busProvider;
    assert sharedPrefUtilsProvider != null;
    this.sharedPrefUtilsProvider = sharedPrefUtilsProvider;
  }

  /**
   * The providers are asked on every get(), not once when the factory is created.
   */
  @Override
  public ForegroundServiceManager get() {
    return new ForegroundServiceManager(busProvider.get(), sharedPrefUtilsProvider.get());
  }

  public static b_2<ForegroundServiceManager> create(
      Provider<com.squareup.a.b_2> busProvider,
      Provider<SharedPrefUtils> sharedPrefUtilsProvider) {
    return new ForegroundServiceManager_Factory(busProvider, sharedPrefUtilsProvider);
  }
}
