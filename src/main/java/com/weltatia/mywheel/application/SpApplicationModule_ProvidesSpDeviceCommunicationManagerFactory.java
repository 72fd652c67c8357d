/*
 * Produces an SpDeviceCommunicationManager by giving the module's
 * providesSpDeviceCommunicationManager the SpDeviceManagerProvider obtained from the injected
 * provider, and refuses a null result.
 */
package com.weltatia.mywheel.application;

import com.weltatia.mywheel.service.bluetooth.SpDeviceCommunicationManager;
import com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SpApplicationModule_ProvidesSpDeviceCommunicationManagerFactory implements Factory<SpDeviceCommunicationManager> {
  private final SpApplicationModule module;
  /**
   * Kept as a Provider so the SpDeviceManagerProvider is obtained only when get() runs, not when
   * this factory is built.
   */
  private final Provider<SpDeviceManagerProvider> spDeviceManagerProvider;
  
  public SpApplicationModule_ProvidesSpDeviceCommunicationManagerFactory(SpApplicationModule module, Provider<SpDeviceManagerProvider> spDeviceManagerProvider) {  
    assert module != null;
    this.module = module;
    assert spDeviceManagerProvider != null;
    this.spDeviceManagerProvider = spDeviceManagerProvider;
  }

  @Override
  public SpDeviceCommunicationManager get() {  
    // Runs the module method on every call with no caching of its own; a null return raises
    // NullPointerException with the message given here.
    return Preconditions.checkNotNull(module.providesSpDeviceCommunicationManager(spDeviceManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SpDeviceCommunicationManager> create(SpApplicationModule module, Provider<SpDeviceManagerProvider> spDeviceManagerProvider) {  
    return new SpApplicationModule_ProvidesSpDeviceCommunicationManagerFactory(module, spDeviceManagerProvider);
  }
}
