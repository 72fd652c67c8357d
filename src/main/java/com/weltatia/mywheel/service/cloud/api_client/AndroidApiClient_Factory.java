package com.weltatia.mywheel.service.cloud.api_client;

import android.content.Context;

import com.weltatia.mywheel.service.cloud.data.PersistenceMap;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.models.account.SpAccountTokenResponse;

import dagger.internal.b_2;

import javax.inject.Provider;

public final class AndroidApiClient_Factory implements b_2<AndroidApiClient> {
  private final Provider<Context> contextProvider;
  private final Provider<com.squareup.a.b_2> busProvider;
  private final Provider<PersistenceMap<String, SpAccountTokenResponse>> userToTokenMapProvider;
  private final Provider<SharedPrefUtils> sharedPrefUtilsProvider;

  public AndroidApiClient_Factory(
      Provider<Context> contextProvider,
      Provider<com.squareup.a.b_2> busProvider,
      Provider<PersistenceMap<String, SpAccountTokenResponse>> userToTokenMapProvider,
      Provider<SharedPrefUtils> sharedPrefUtilsProvider) {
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
    return new AndroidApiClient(
        contextProvider.get(),
        busProvider.get(),
        userToTokenMapProvider.get(),
        sharedPrefUtilsProvider.get());
  }

  public static b_2<AndroidApiClient> create(
      Provider<Context> contextProvider,
      Provider<com.squareup.a.b_2> busProvider,
      Provider<PersistenceMap<String, SpAccountTokenResponse>> userToTokenMapProvider,
      Provider<SharedPrefUtils> sharedPrefUtilsProvider) {
    return new AndroidApiClient_Factory(contextProvider, busProvider, userToTokenMapProvider, sharedPrefUtilsProvider);
  }
}
