package com.weltatia.mywheel.service.cloud.data;

import android.content.Context;

import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;

import dagger.internal.b_2;

import javax.inject.Provider;

/**
 * Builds a new WheelAccessRequestManager on every get(), pulling each dependency from its
 * provider. Singleton scoping is not applied in this class.
 */
public final class WheelAccessRequestManager_Factory implements b_2<WheelAccessRequestManager> {
  private final Provider<Context> contextProvider;

  private final Provider<com.squareup.a.b_2> busProvider;

  private final Provider<AndroidApiClient> androidApiClientProvider;

  private final Provider<WheelManager> wheelManagerProvider;

  public WheelAccessRequestManager_Factory(
      Provider<Context> contextProvider,
      Provider<com.squareup.a.b_2> busProvider,
      Provider<AndroidApiClient> androidApiClientProvider,
      Provider<WheelManager> wheelManagerProvider) {
    // These checks run only when assertions are enabled. A null provider otherwise fails at get().
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert androidApiClientProvider != null;
    this.androidApiClientProvider = androidApiClientProvider;
    assert wheelManagerProvider != null;
    this.wheelManagerProvider = wheelManagerProvider;
  }

  @Override
  public WheelAccessRequestManager get() {
    return new WheelAccessRequestManager(
        contextProvider.get(),
        busProvider.get(),
        androidApiClientProvider.get(),
        wheelManagerProvider.get());
  }

  /**
   * Static shortcut to the constructor, typed as the factory interface.
   */
  public static b_2<WheelAccessRequestManager> create(
      Provider<Context> contextProvider,
      Provider<com.squareup.a.b_2> busProvider,
      Provider<AndroidApiClient> androidApiClientProvider,
      Provider<WheelManager> wheelManagerProvider) {
    return new WheelAccessRequestManager_Factory(
        contextProvider, busProvider, androidApiClientProvider, wheelManagerProvider);
  }
}
