/*
 * Dagger factory for ServiceAlertManager. Each get() asks every provider for a value, passes them
 * to the injecting constructor, and then applies the members injector to the new object. The
 * factory itself caches nothing, so any single-instance behaviour has to come from whatever wraps
 * it.
 */
package com.weltatia.mywheel.service.cloud.data.trips;

import android.content.Context;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class ServiceAlertManager_Factory implements Factory<ServiceAlertManager> {
  private final MembersInjector<ServiceAlertManager> serviceAlertManagerMembersInjector;
  private final Provider<Context> contextProvider;
  private final Provider<Bus> busProvider;
  private final Provider<SharedPrefUtils> sharedPrefUtilsProvider;
  private final Provider<SpUserManager> userManagerProvider;

  public ServiceAlertManager_Factory(
      MembersInjector<ServiceAlertManager> serviceAlertManagerMembersInjector,
      Provider<Context> contextProvider,
      Provider<Bus> busProvider,
      Provider<SharedPrefUtils> sharedPrefUtilsProvider,
      Provider<SpUserManager> userManagerProvider) {
    // Java assert statements run only when assertions are enabled; otherwise a null is stored
    // unchecked and only surfaces when get() calls it.
    assert serviceAlertManagerMembersInjector != null;
    this.serviceAlertManagerMembersInjector = serviceAlertManagerMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert sharedPrefUtilsProvider != null;
    this.sharedPrefUtilsProvider = sharedPrefUtilsProvider;
    assert userManagerProvider != null;
    this.userManagerProvider = userManagerProvider;
  }

  @Override
  public ServiceAlertManager get() {
    // The constructor registers the object on the bus before member injection runs, so bus events
    // can reach it before injected members are set.
    return MembersInjectors.injectMembers(
        serviceAlertManagerMembersInjector,
        new ServiceAlertManager(
            contextProvider.get(),
            busProvider.get(),
            sharedPrefUtilsProvider.get(),
            userManagerProvider.get()));
  }

  /**
   * Static entry point equivalent to calling the constructor.
   */
  public static Factory<ServiceAlertManager> create(
      MembersInjector<ServiceAlertManager> serviceAlertManagerMembersInjector,
      Provider<Context> contextProvider,
      Provider<Bus> busProvider,
      Provider<SharedPrefUtils> sharedPrefUtilsProvider,
      Provider<SpUserManager> userManagerProvider) {
    return new ServiceAlertManager_Factory(
        serviceAlertManagerMembersInjector,
        contextProvider,
        busProvider,
        sharedPrefUtilsProvider,
        userManagerProvider);
  }
}
