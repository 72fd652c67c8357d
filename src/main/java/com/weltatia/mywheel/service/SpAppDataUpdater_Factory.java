/*
 * Holds one Provider per constructor parameter of SpAppDataUpdater and calls none of them until
 * get(). The Activity is therefore resolved when the updater is first needed, not when the factory
 * is made. Each get() asks every provider once and passes the results to the @Inject constructor
 * by position.
 */
package com.weltatia.mywheel.service;

import android.app.Activity;
import android.content.Context;

import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.data.DataStore;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.sharedui.common.BadgeManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for SpAppDataUpdater. Each get() builds a new updater from the providers' current
 * values; the component memoizes it.
 */
public final class SpAppDataUpdater_Factory implements Factory<SpAppDataUpdater> {
  /**
   * Kept as providers, not values, so singletons among them are not created until get() runs.
   */
  private final Provider<SpApplication> spApplicationProvider;
  private final Provider<Activity> activityProvider;
  private final Provider<Context> contextProvider;
  private final Provider<AndroidApiClient> androidApiClientProvider;
  private final Provider<DataStore> dataStoreProvider;
  private final Provider<SpUserManager> spUserManagerProvider;
  private final Provider<SharedPrefUtils> sharedPrefUtilsProvider;
  private final Provider<BadgeManager> badgeManagerProvider;

  /**
   * The parameter order must match the constructor's, because get() passes the values by position.
   */
  public SpAppDataUpdater_Factory(Provider<SpApplication> spApplicationProvider, Provider<Activity> activityProvider, Provider<Context> contextProvider, Provider<AndroidApiClient> androidApiClientProvider, Provider<DataStore> dataStoreProvider, Provider<SpUserManager> spUserManagerProvider, Provider<SharedPrefUtils> sharedPrefUtilsProvider, Provider<BadgeManager> badgeManagerProvider) {
    assert spApplicationProvider != null;
    this.spApplicationProvider = spApplicationProvider;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert androidApiClientProvider != null;
    this.androidApiClientProvider = androidApiClientProvider;
    assert dataStoreProvider != null;
    this.dataStoreProvider = dataStoreProvider;
    assert spUserManagerProvider != null;
    this.spUserManagerProvider = spUserManagerProvider;
    assert sharedPrefUtilsProvider != null;
    this.sharedPrefUtilsProvider = sharedPrefUtilsProvider;
    assert badgeManagerProvider != null;
    this.badgeManagerProvider = badgeManagerProvider;
  }

  @Override
  public SpAppDataUpdater get() {
    // Providers are called left to right. If one throws, as the Activity provider does with no
    // activity in front, no updater is built and the singletons already created stay created.
    return new SpAppDataUpdater(spApplicationProvider.get(), activityProvider.get(), contextProvider.get(), androidApiClientProvider.get(), dataStoreProvider.get(), spUserManagerProvider.get(), sharedPrefUtilsProvider.get(), badgeManagerProvider.get());
  }

  /**
   * Static form of the constructor that returns the Factory interface type; like the constructor,
   * it asks none of the providers for a value.
   */
  public static Factory<SpAppDataUpdater> create(Provider<SpApplication> spApplicationProvider, Provider<Activity> activityProvider, Provider<Context> contextProvider, Provider<AndroidApiClient> androidApiClientProvider, Provider<DataStore> dataStoreProvider, Provider<SpUserManager> spUserManagerProvider, Provider<SharedPrefUtils> sharedPrefUtilsProvider, Provider<BadgeManager> badgeManagerProvider) {
    return new SpAppDataUpdater_Factory(spApplicationProvider, activityProvider, contextProvider, androidApiClientProvider, dataStoreProvider, spUserManagerProvider, sharedPrefUtilsProvider, badgeManagerProvider);
  }
}
