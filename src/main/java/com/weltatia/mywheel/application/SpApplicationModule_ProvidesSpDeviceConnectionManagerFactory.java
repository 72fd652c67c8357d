/*
 * Produces an SpDeviceConnectionManager from the module's providesSpDeviceConnectionManager,
 * feeding it the SpDeviceManagerProvider supplied by the injected provider and rejecting null.
 */
package com.weltatia.mywheel.application;

import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SpApplicationModule_ProvidesSpDeviceConnectionManagerFactory implements Factory<SpDeviceConnectionManager> {
  private final SpApplicationModule module;
  private final Provider<SpDeviceManagerProvider> spDeviceManagerProvider;
  
  public SpApplicationModule_ProvidesSpDeviceConnectionManagerFactory(SpApplicationModule module, Provider<SpDeviceManagerProvider> spDeviceManagerProvider) {  
    // The null checks here depend on assertions being enabled at run time; when they are off, a
    // null is caught only later when get() dereferences it.
    assert module != null;
    this.module = module;
    assert spDeviceManagerProvider != null;
    this.spDeviceManagerProvider = spDeviceManagerProvider;
  }

  @Override
  public SpDeviceConnectionManager get() {  
    return Preconditions.checkNotNull(module.providesSpDeviceConnectionManager(spDeviceManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SpDeviceConnectionManager> create(SpApplicationModule module, Provider<SpDeviceManagerProvider> spDeviceManagerProvider) {  
    // Same as calling the constructor, but exposes only the Factory interface to callers.
    return new SpApplicationModule_ProvidesSpDeviceConnectionManagerFactory(module, spDeviceManagerProvider);
  }
}
