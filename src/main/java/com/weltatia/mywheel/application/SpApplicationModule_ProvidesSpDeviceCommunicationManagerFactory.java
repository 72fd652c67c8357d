package com.weltatia.mywheel.application;

import com.weltatia.mywheel.service.bluetooth.SpDeviceCommunicationManager;
import com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider;

import dagger.internal.b_2;
import dagger.internal.c_2;

import javax.inject.Provider;

/**
 * Supplies SpDeviceCommunicationManager via SpApplicationModule. This factory holds no instance,
 * so each get() calls providesSpDeviceCommunicationManager again.
 */
public final class SpApplicationModule_ProvidesSpDeviceCommunicationManagerFactory implements b_2<SpDeviceCommunicationManager> {
  private final SpApplicationModule module;
  private final Provider<SpDeviceManagerProvider> spDeviceManagerProvider;
  
  public SpApplicationModule_ProvidesSpDeviceCommunicationManagerFactory(SpApplicationModule module, Provider<SpDeviceManagerProvider> spDeviceManagerProvider) {  
    // Asserts only run when assertions are enabled. Without them, a null module or provider is
    // stored and fails later in get().
    assert module != null;
    this.module = module;
    assert spDeviceManagerProvider != null;
    this.spDeviceManagerProvider = spDeviceManagerProvider;
  }

  @Override
  public SpDeviceCommunicationManager get() {  
    // The SpDeviceManagerProvider is fetched from its provider on every call, before the module
    // method.
    return c_2.a(module.providesSpDeviceCommunicationManager(spDeviceManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static b_2<SpDeviceCommunicationManager> create(SpApplicationModule module, Provider<SpDeviceManagerProvider> spDeviceManagerProvider) {  
    return new SpApplicationModule_ProvidesSpDeviceCommunicationManagerFactory(module, spDeviceManagerProvider);
  }
}
