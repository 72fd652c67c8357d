/*
 * Supplies new SpDeviceManagerProvider instances for Dagger by holding one Provider for each
 * constructor argument. create() wraps the ten providers in a factory, and get() pulls one value
 * from each provider and passes them to the constructor in parameter order. get() builds a fresh
 * object on every call and keeps no reference to it. The null checks are assert statements, so
 * they run only when assertions are enabled.
 */
package com.weltatia.mywheel.service.bluetooth;

import android.content.Context;

import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.data.PersistenceMap;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.WheelManager;
import com.weltatia.mywheel.service.cloud.models.wheel.WheelCertificate;
import com.weltatia.mywheel.service.phone.NetworkMonitor;
import com.weltatia.mywheel.sharedui.common.BadgeManager;

import dagger.internal.Factory;

import java.util.HashMap;

import javax.inject.Provider;

public final class SpDeviceManagerProvider_Factory implements Factory<SpDeviceManagerProvider> {
  private final Provider<Context> contextProvider;
  private final Provider<com.squareup.otto.Bus> busProvider;
  private final Provider<WheelManager> wheelManagerProvider;
  private final Provider<AndroidApiClient> androidApiClientProvider;
  private final Provider<AutoConnector> autoConnectorProvider;
  private final Provider<NetworkMonitor> networkMonitorProvider;
  private final Provider<SharedPrefUtils> sharedPrefUtilsProvider;
  private final Provider<BadgeManager> badgeManagerProvider;
  /**
   * This provider and the next share a type, so only their position tells owner certificates from
   * guest certificates.
   */
  private final Provider<PersistenceMap<String, HashMap<String, WheelCertificate>>> userAuthCertsProvider;
  private final Provider<PersistenceMap<String, HashMap<String, WheelCertificate>>> userGuestCertsProvider;

  public SpDeviceManagerProvider_Factory(
      Provider<Context> contextProvider,
      Provider<com.squareup.otto.Bus> busProvider,
      Provider<WheelManager> wheelManagerProvider,
      Provider<AndroidApiClient> androidApiClientProvider,
      Provider<AutoConnector> autoConnectorProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<SharedPrefUtils> sharedPrefUtilsProvider,
      Provider<BadgeManager> badgeManagerProvider,
      Provider<PersistenceMap<String, HashMap<String, WheelCertificate>>> userAuthCertsProvider,
      Provider<PersistenceMap<String, HashMap<String, WheelCertificate>>> userGuestCertsProvider) {  
    // When assertions are disabled, a null provider is stored without error and fails only later,
    // when get() calls it.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert wheelManagerProvider != null;
    this.wheelManagerProvider = wheelManagerProvider;
    assert androidApiClientProvider != null;
    this.androidApiClientProvider = androidApiClientProvider;
    assert autoConnectorProvider != null;
    this.autoConnectorProvider = autoConnectorProvider;
    assert networkMonitorProvider != null;
    this.networkMonitorProvider = networkMonitorProvider;
    assert sharedPrefUtilsProvider != null;
    this.sharedPrefUtilsProvider = sharedPrefUtilsProvider;
    assert badgeManagerProvider != null;
    this.badgeManagerProvider = badgeManagerProvider;
    assert userAuthCertsProvider != null;
    this.userAuthCertsProvider = userAuthCertsProvider;
    assert userGuestCertsProvider != null;
    this.userGuestCertsProvider = userGuestCertsProvider;
  }

  @Override
  public SpDeviceManagerProvider get() {    
    // The arguments must follow the constructor's parameter order; swapping the two certificate
    // providers would still compile because their types are identical.
    return new SpDeviceManagerProvider(
        contextProvider.get(), busProvider.get(), wheelManagerProvider.get(), androidApiClientProvider.get(), autoConnectorProvider.get(), networkMonitorProvider.get(), sharedPrefUtilsProvider.get(), badgeManagerProvider.get(), userAuthCertsProvider.get(), userGuestCertsProvider.get());
  }

  public static Factory<SpDeviceManagerProvider> create(
      Provider<Context> contextProvider,
      Provider<com.squareup.otto.Bus> busProvider,
      Provider<WheelManager> wheelManagerProvider,
      Provider<AndroidApiClient> androidApiClientProvider,
      Provider<AutoConnector> autoConnectorProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<SharedPrefUtils> sharedPrefUtilsProvider,
      Provider<BadgeManager> badgeManagerProvider,
      Provider<PersistenceMap<String, HashMap<String, WheelCertificate>>> userAuthCertsProvider,
      Provider<PersistenceMap<String, HashMap<String, WheelCertificate>>> userGuestCertsProvider) {  
    // Returns a new factory on each call, built from the same providers it receives.
    return new SpDeviceManagerProvider_Factory(
        contextProvider, busProvider, wheelManagerProvider, androidApiClientProvider, autoConnectorProvider, networkMonitorProvider, sharedPrefUtilsProvider, badgeManagerProvider, userAuthCertsProvider, userGuestCertsProvider);
  }
}
