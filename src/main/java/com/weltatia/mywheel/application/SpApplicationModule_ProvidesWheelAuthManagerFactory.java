/*
 * Builds a WheelAuthManager by passing the SpDeviceManagerProvider from the injected provider to
 * the module's providesWheelAuthManager, refusing a null outcome.
 */
package com.weltatia.mywheel.application;

import com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider;
import com.weltatia.mywheel.service.bluetooth.WheelAuthManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SpApplicationModule_ProvidesWheelAuthManagerFactory implements Factory<WheelAuthManager> {
  private final SpApplicationModule module;
  private final Provider<SpDeviceManagerProvider> spDeviceManagerProvider;
  
  public SpApplicationModule_ProvidesWheelAuthManagerFactory(SpApplicationModule module, Provider<SpDeviceManagerProvider> spDeviceManagerProvider) {  
    // Only checked with assertions enabled; otherwise nulls are stored and fail with
    // NullPointerException on the first get().
    assert module != null;
    this.module = module;
    assert spDeviceManagerProvider != null;
    this.spDeviceManagerProvider = spDeviceManagerProvider;
  }

  @Override
  public WheelAuthManager get() {  
    // Each call repeats both the provider lookup and the module call; whether instances are shared
    // depends on the module method, not on this class.
    return Preconditions.checkNotNull(module.providesWheelAuthManager(spDeviceManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<WheelAuthManager> create(SpApplicationModule module, Provider<SpDeviceManagerProvider> spDeviceManagerProvider) {  
    return new SpApplicationModule_ProvidesWheelAuthManagerFactory(module, spDeviceManagerProvider);
  }
}
