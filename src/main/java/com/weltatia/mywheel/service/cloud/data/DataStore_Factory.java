/*
 * Dagger factory for DataStore. Each get() asks the two providers stored at construction for an
 * OrmLiteDatabaseHelper and an AndroidApiClient, then passes them straight to the DataStore
 * constructor, so every call yields a new DataStore. The static create() only wraps the
 * constructor. The non-null checks are assertions, which run only when Java assertions are
 * enabled.
 */
package com.weltatia.mywheel.service.cloud.data;

import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataStore_Factory implements Factory<DataStore> {
  private final Provider<OrmLiteDatabaseHelper> ormLiteDatabaseHelperProvider;

  private final Provider<AndroidApiClient> androidApiClientProvider;

  public DataStore_Factory(
      Provider<OrmLiteDatabaseHelper> ormLiteDatabaseHelperProvider,
      Provider<AndroidApiClient> androidApiClientProvider) {
    assert ormLiteDatabaseHelperProvider != null;
    this.ormLiteDatabaseHelperProvider = ormLiteDatabaseHelperProvider;
    assert androidApiClientProvider != null;
    this.androidApiClientProvider = androidApiClientProvider;
  }

  @Override
  public DataStore get() {
    return new DataStore(ormLiteDatabaseHelperProvider.get(), androidApiClientProvider.get());
  }

  public static Factory<DataStore> create(
      Provider<OrmLiteDatabaseHelper> ormLiteDatabaseHelperProvider,
      Provider<AndroidApiClient> androidApiClientProvider) {
    return new DataStore_Factory(ormLiteDatabaseHelperProvider, androidApiClientProvider);
  }
}
