/*
 * Builds a FirmwareUpdater on each get() by handing the current SpDeviceManagerProvider to the
 * module's providesFirmwareUpdater method.
 */
package com.weltatia.mywheel.application;

import com.weltatia.mywheel.service.bluetooth.FirmwareUpdater;
import com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SpApplicationModule_ProvidesFirmwareUpdaterFactory implements Factory<FirmwareUpdater> {
  private final SpApplicationModule module;
  private final Provider<SpDeviceManagerProvider> spDeviceManagerProvider;
  
  public SpApplicationModule_ProvidesFirmwareUpdaterFactory(SpApplicationModule module, Provider<SpDeviceManagerProvider> spDeviceManagerProvider) {  
    // When assertions are disabled these checks are skipped, so a null module or provider only
    // shows up later as a NullPointerException inside get().
    assert module != null;
    this.module = module;
    assert spDeviceManagerProvider != null;
    this.spDeviceManagerProvider = spDeviceManagerProvider;
  }

  @Override
  public FirmwareUpdater get() {  
    // The provider is queried before the module method runs; if that method returns null,
    // checkNotNull throws NullPointerException instead of passing null to callers.
    return Preconditions.checkNotNull(module.providesFirmwareUpdater(spDeviceManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FirmwareUpdater> create(SpApplicationModule module, Provider<SpDeviceManagerProvider> spDeviceManagerProvider) {  
    return new SpApplicationModule_ProvidesFirmwareUpdaterFactory(module, spDeviceManagerProvider);
  }
}
