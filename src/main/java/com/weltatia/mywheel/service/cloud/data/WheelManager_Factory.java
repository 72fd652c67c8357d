/*
 * Supplies WheelManager for Dagger by drawing the API client, bus, context and registered-wheel
 * map from their providers on each get(). The static create method just wraps the constructor.
 */
package com.weltatia.mywheel.service.cloud.data;

import android.content.Context;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.models.wheel.Wheel;

import dagger.internal.Factory;

import java.util.HashMap;

import javax.inject.Provider;

public final class WheelManager_Factory implements Factory<WheelManager> {
  private final Provider<AndroidApiClient> androidApiClientProvider;

  private final Provider<Bus> busProvider;

  private final Provider<Context> contextProvider;

  private final Provider<PersistenceMap<String, HashMap<String, Wheel>>>
      userToRegisteredWheelMapProvider;

  /**
   * Each provider is asserted non-null before it is stored. Java runs these checks only when
   * assertions are enabled.
   */
  public WheelManager_Factory(
      Provider<AndroidApiClient> androidApiClientProvider,
      Provider<Bus> busProvider,
      Provider<Context> contextProvider,
      Provider<PersistenceMap<String, HashMap<String, Wheel>>>
          userToRegisteredWheelMapProvider) {
    assert androidApiClientProvider != null;
    this.androidApiClientProvider = androidApiClientProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert userToRegisteredWheelMapProvider != null;
    this.userToRegisteredWheelMapProvider = userToRegisteredWheelMapProvider;
  }

  /**
   * Caches nothing, so every call builds a new WheelManager, and each new instance registers
   * itself with the bus in its constructor. A single shared instance therefore requires this
   * method to be called once.
   */
  @Override
  public WheelManager get() {
    return new WheelManager(
        androidApiClientProvider.get(),
        busProvider.get(),
        contextProvider.get(),
        userToRegisteredWheelMapProvider.get());
  }

  public static Factory<WheelManager> create(
      Provider<AndroidApiClient> androidApiClientProvider,
      Provider<Bus> busProvider,
      Provider<Context> contextProvider,
      Provider<PersistenceMap<String, HashMap<String, Wheel>>>
          userToRegisteredWheelMapProvider) {
    return new WheelManager_Factory(
        androidApiClientProvider,
        busProvider,
        contextProvider,
        userToRegisteredWheelMapProvider);
  }
}
