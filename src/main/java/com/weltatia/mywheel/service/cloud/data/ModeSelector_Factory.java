/*
 * Builds ModeSelector instances for Dagger by taking one value from each of five providers and
 * passing them to the injecting constructor in parameter order. create wraps the providers in a
 * factory, and every get call constructs a new selector, so keeping a single instance is left to
 * whatever holds this factory.
 */
package com.weltatia.mywheel.service.cloud.data;

import android.content.Context;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.bluetooth.SpDeviceCommunicationManager;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ModeSelector_Factory implements Factory<ModeSelector> {
  private final Provider<Context> contextProvider;
  private final Provider<SpDeviceConnectionManager> spDeviceConnectionManagerProvider;
  private final Provider<SpDeviceCommunicationManager> spDeviceCommunicationManagerProvider;
  private final Provider<Bus> busProvider;
  private final Provider<SharedPrefUtils> sharedPrefUtilsProvider;

  public ModeSelector_Factory(
      Provider<Context> contextProvider,
      Provider<SpDeviceConnectionManager> spDeviceConnectionManagerProvider,
      Provider<SpDeviceCommunicationManager> spDeviceCommunicationManagerProvider,
      Provider<Bus> busProvider,
      Provider<SharedPrefUtils> sharedPrefUtilsProvider) {  
    // These null checks run only when Java assertions are enabled; otherwise a null provider fails
    // later, inside get.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert spDeviceConnectionManagerProvider != null;
    this.spDeviceConnectionManagerProvider = spDeviceConnectionManagerProvider;
    assert spDeviceCommunicationManagerProvider != null;
    this.spDeviceCommunicationManagerProvider = spDeviceCommunicationManagerProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert sharedPrefUtilsProvider != null;
    this.sharedPrefUtilsProvider = sharedPrefUtilsProvider;
  }

  @Override
  public ModeSelector get() {
    // Each call asks every provider again, so a provider that creates objects gives each selector
    // its own.
    return new ModeSelector(contextProvider.get(), spDeviceConnectionManagerProvider.get(), spDeviceCommunicationManagerProvider.get(), busProvider.get(), sharedPrefUtilsProvider.get());
  }

  public static Factory<ModeSelector> create(
      Provider<Context> contextProvider,
      Provider<SpDeviceConnectionManager> spDeviceConnectionManagerProvider,
      Provider<SpDeviceCommunicationManager> spDeviceCommunicationManagerProvider,
      Provider<Bus> busProvider,
      Provider<SharedPrefUtils> sharedPrefUtilsProvider) {  
    // Static entry point with the same effect as calling the constructor.
    return new ModeSelector_Factory(contextProvider, spDeviceConnectionManagerProvider, spDeviceCommunicationManagerProvider, busProvider, sharedPrefUtilsProvider);
  }
}
