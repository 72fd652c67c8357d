/*
 * Dagger factory that builds WheelBatteryNotifications directly from the bus, shared-preference
 * and foreground-service-manager providers, with no members-injection step. Each get() call makes
 * a new instance, which reads the saved style and registers on the bus in its constructor.
 * create() is a static shortcut for the constructor.
 */
package com.weltatia.mywheel.service.phone;

import com.weltatia.mywheel.service.ForegroundServiceManager;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WheelBatteryNotifications_Factory implements Factory<WheelBatteryNotifications> {
  private final Provider<com.squareup.otto.Bus> busProvider;

  private final Provider<SharedPrefUtils> sharedPrefUtilsProvider;

  private final Provider<ForegroundServiceManager> serviceManagerProvider;

  public WheelBatteryNotifications_Factory(Provider<com.squareup.otto.Bus> busProvider,
      Provider<SharedPrefUtils> sharedPrefUtilsProvider,
      Provider<ForegroundServiceManager> serviceManagerProvider) {  
    // These null checks apply only when Java assertions are enabled; otherwise a null provider
    // fails later, when get() calls it.
    assert busProvider != null;
    this.busProvider = busProvider;
    assert sharedPrefUtilsProvider != null;
    this.sharedPrefUtilsProvider = sharedPrefUtilsProvider;
    assert serviceManagerProvider != null;
    this.serviceManagerProvider = serviceManagerProvider;
  }

  @Override
  public WheelBatteryNotifications get() {      return new WheelBatteryNotifications(busProvider.get(), sharedPrefUtilsProvider.get(), serviceManagerProvider.get());
  }

  public static Factory<WheelBatteryNotifications> create(Provider<com.squareup.otto.Bus> busProvider,
      Provider<SharedPrefUtils> sharedPrefUtilsProvider,
      Provider<ForegroundServiceManager> serviceManagerProvider) {  
    return new WheelBatteryNotifications_Factory(busProvider, sharedPrefUtilsProvider, serviceManagerProvider);
  }
}
