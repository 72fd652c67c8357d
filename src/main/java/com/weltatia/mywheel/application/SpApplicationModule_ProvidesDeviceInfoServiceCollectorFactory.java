/*
 * Supplies DeviceInfoServiceCollector instances by passing an SpDeviceManagerProvider, taken from
 * the injected provider, to the module's providesDeviceInfoServiceCollector method and rejecting a
 * null result.
 */
package com.weltatia.mywheel.application;

import com.weltatia.mywheel.service.bluetooth.DeviceInfoServiceCollector;
import com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SpApplicationModule_ProvidesDeviceInfoServiceCollectorFactory implements Factory<DeviceInfoServiceCollector> {
  private final SpApplicationModule module;
  private final Provider<SpDeviceManagerProvider> spDeviceManagerProvider;
  
  public SpApplicationModule_ProvidesDeviceInfoServiceCollectorFactory(SpApplicationModule module, Provider<SpDeviceManagerProvider> spDeviceManagerProvider) {  
    // These asserts only fire when assertions are enabled; without them a null argument is stored
    // and surfaces as a NullPointerException on the first get().
    assert module != null;
    this.module = module;
    assert spDeviceManagerProvider != null;
    this.spDeviceManagerProvider = spDeviceManagerProvider;
  }

  @Override
  public DeviceInfoServiceCollector get() {  
    // No instance is kept, so each call fetches the dependency and runs the module method anew; a
    // null return throws NullPointerException carrying this message.
    return Preconditions.checkNotNull(module.providesDeviceInfoServiceCollector(spDeviceManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DeviceInfoServiceCollector> create(SpApplicationModule module, Provider<SpDeviceManagerProvider> spDeviceManagerProvider) {  
    return new SpApplicationModule_ProvidesDeviceInfoServiceCollectorFactory(module, spDeviceManagerProvider);
  }
}
