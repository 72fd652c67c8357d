package com.weltatia.mywheel.application;

import com.weltatia.mywheel.service.bluetooth.DeviceInfoServiceCollector;
import com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider;

import dagger.internal.b_2;
import dagger.internal.c_2;

import javax.inject.Provider;

/**
 * Supplies DeviceInfoServiceCollector by delegating to SpApplicationModule. Nothing is cached
 * here, so every get() calls the module method again.
 */
public final class SpApplicationModule_ProvidesDeviceInfoServiceCollectorFactory implements b_2<DeviceInfoServiceCollector> {
  private final SpApplicationModule module;
  private final Provider<SpDeviceManagerProvider> spDeviceManagerProvider;
  
  public SpApplicationModule_ProvidesDeviceInfoServiceCollectorFactory(SpApplicationModule module, Provider<SpDeviceManagerProvider> spDeviceManagerProvider) {  
    // Asserts run only when assertions are enabled. Without them, a null module or provider is
    // stored and fails only later, inside get().
    assert module != null;
    this.module = module;
    assert spDeviceManagerProvider != null;
    this.spDeviceManagerProvider = spDeviceManagerProvider;
  }

  @Override
  public DeviceInfoServiceCollector get() {  
    // The SpDeviceManagerProvider is fetched on every call, before the module method runs.
    return c_2.a(module.providesDeviceInfoServiceCollector(spDeviceManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static b_2<DeviceInfoServiceCollector> create(SpApplicationModule module, Provider<SpDeviceManagerProvider> spDeviceManagerProvider) {  
    return new SpApplicationModule_ProvidesDeviceInfoServiceCollectorFactory(module, spDeviceManagerProvider);
  }
}
