/*
 * Builds WheelAccessRequestManager instances for Dagger from four Providers: context, bus, API
 * client and wheel manager, passed to the constructor in that order. The constructor keeps the
 * providers after null assertions. get() asks each provider at call time, and create() is a static
 * shortcut to the constructor.
 */
package com.weltatia.mywheel.service.cloud.data;

import android.content.Context;

import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WheelAccessRequestManager_Factory implements Factory<WheelAccessRequestManager> {
  private final Provider<Context> contextProvider;

  private final Provider<com.squareup.otto.Bus> busProvider;

  private final Provider<AndroidApiClient> androidApiClientProvider;

  private final Provider<WheelManager> wheelManagerProvider;

  public WheelAccessRequestManager_Factory(
      Provider<Context> contextProvider,
      Provider<com.squareup.otto.Bus> busProvider,
      Provider<AndroidApiClient> androidApiClientProvider,
      Provider<WheelManager> wheelManagerProvider) {
    // These asserts only check anything when assertions are enabled in the JVM.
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
    // Each call constructs a new manager, and that constructor registers the new object on the
    // bus; this factory does not reuse an earlier instance.
    return new WheelAccessRequestManager(
        contextProvider.get(),
        busProvider.get(),
        androidApiClientProvider.get(),
        wheelManagerProvider.get());
  }

  public static Factory<WheelAccessRequestManager> create(
      Provider<Context> contextProvider,
      Provider<com.squareup.otto.Bus> busProvider,
      Provider<AndroidApiClient> androidApiClientProvider,
      Provider<WheelManager> wheelManagerProvider) {
    return new WheelAccessRequestManager_Factory(
        contextProvider, busProvider, androidApiClientProvider, wheelManagerProvider);
  }
}
