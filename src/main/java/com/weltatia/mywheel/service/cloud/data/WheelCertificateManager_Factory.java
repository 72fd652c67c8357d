/*
 * Supplies WheelCertificateManager instances for Dagger injection. The constructor stores six
 * providers, and each get() call pulls one value from every provider and passes them, in parameter
 * order, to a new WheelCertificateManager. create() is a static route to the same constructor that
 * returns the result typed as Factory.
 */
package com.weltatia.mywheel.service.cloud.data;

import android.content.Context;

import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.models.wheel.WheelCertificate;

import dagger.internal.Factory;

import java.util.HashMap;

import javax.inject.Provider;

public final class WheelCertificateManager_Factory implements Factory<WheelCertificateManager> {
  private final Provider<Context> contextProvider;

  private final Provider<WheelManager> wheelManagerProvider;

  private final Provider<AndroidApiClient> androidApiClientProvider;

  private final Provider<com.squareup.otto.Bus> busProvider;

  /**
   * This field and the next have the same generic type, so only their position tells them apart;
   * swapping the auth and guest arguments at a call site would still compile but hand the manager
   * the wrong maps.
   */
  private final Provider<PersistenceMap<String, HashMap<String, WheelCertificate>>>
      userAuthCertsProvider;

  private final Provider<PersistenceMap<String, HashMap<String, WheelCertificate>>>
      userGuestCertsProvider;

  public WheelCertificateManager_Factory(
      Provider<Context> contextProvider,
      Provider<WheelManager> wheelManagerProvider,
      Provider<AndroidApiClient> androidApiClientProvider,
      Provider<com.squareup.otto.Bus> busProvider,
      Provider<PersistenceMap<String, HashMap<String, WheelCertificate>>> userAuthCertsProvider,
      Provider<PersistenceMap<String, HashMap<String, WheelCertificate>>> userGuestCertsProvider) {
    // These checks only run when Java assertions are enabled; otherwise a null provider is stored
    // as is and fails with a NullPointerException the first time get() calls it.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert wheelManagerProvider != null;
    this.wheelManagerProvider = wheelManagerProvider;
    assert androidApiClientProvider != null;
    this.androidApiClientProvider = androidApiClientProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert userAuthCertsProvider != null;
    this.userAuthCertsProvider = userAuthCertsProvider;
    assert userGuestCertsProvider != null;
    this.userGuestCertsProvider = userGuestCertsProvider;
  }

  @Override
  public WheelCertificateManager get() {
    // The factory keeps no instance, so every get() call builds a new manager, and its
    // dependencies come from whatever the providers return at that moment.
    return new WheelCertificateManager(
        contextProvider.get(),
        wheelManagerProvider.get(),
        androidApiClientProvider.get(),
        busProvider.get(),
        userAuthCertsProvider.get(),
        userGuestCertsProvider.get());
  }

  public static Factory<WheelCertificateManager> create(
      Provider<Context> contextProvider,
      Provider<WheelManager> wheelManagerProvider,
      Provider<AndroidApiClient> androidApiClientProvider,
      Provider<com.squareup.otto.Bus> busProvider,
      Provider<PersistenceMap<String, HashMap<String, WheelCertificate>>> userAuthCertsProvider,
      Provider<PersistenceMap<String, HashMap<String, WheelCertificate>>> userGuestCertsProvider) {
    return new WheelCertificateManager_Factory(
        contextProvider,
        wheelManagerProvider,
        androidApiClientProvider,
        busProvider,
        userAuthCertsProvider,
        userGuestCertsProvider);
  }
}
