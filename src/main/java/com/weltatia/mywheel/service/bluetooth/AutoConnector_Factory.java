/*
 * A Dagger Factory for AutoConnector that keeps one provider per constructor argument. Each get
 * call takes a value from all five providers and runs the constructor. That constructor asks for a
 * connection to the active wheel before it registers the new object on the bus. This class caches
 * nothing, so two get calls build two objects, each registered separately.
 */
package com.weltatia.mywheel.service.bluetooth;

import android.content.Context;

import com.weltatia.mywheel.service.ForegroundServiceManager;
import com.weltatia.mywheel.service.cloud.data.PersistenceMap;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AutoConnector_Factory implements Factory<AutoConnector> {
  private final Provider<Context> contextProvider;
  private final Provider<com.squareup.otto.Bus> busProvider;
  private final Provider<SharedPrefUtils> sharedPrefUtilsProvider;
  /**
   * The PersistenceMap must be keyed by MAC address string, since AutoConnector calls put, get and
   * remove on it with wheel addresses.
   */
  private final Provider<PersistenceMap<String,AutoConnector.SavedWheel>> savedWheelsProvider;
  private final Provider<ForegroundServiceManager> serviceManagerProvider;

  public AutoConnector_Factory(Provider<Context> contextProvider, Provider<com.squareup.otto.Bus> busProvider, Provider<SharedPrefUtils> sharedPrefUtilsProvider, Provider<PersistenceMap<String,AutoConnector.SavedWheel>> savedWheelsProvider, Provider<ForegroundServiceManager> serviceManagerProvider) {  
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert sharedPrefUtilsProvider != null;
    this.sharedPrefUtilsProvider = sharedPrefUtilsProvider;
    assert savedWheelsProvider != null;
    this.savedWheelsProvider = savedWheelsProvider;
    assert serviceManagerProvider != null;
    this.serviceManagerProvider = serviceManagerProvider;
  }

  /**
   * The arguments follow the constructor's order: context, bus, SharedPrefUtils, saved-wheels map,
   * ForegroundServiceManager. All five types differ, so a wrong order would fail to compile rather
   * than mix values.
   */
  @Override
  public AutoConnector get() {    return new AutoConnector(contextProvider.get(), busProvider.get(), sharedPrefUtilsProvider.get(), savedWheelsProvider.get(), serviceManagerProvider.get());  }

  public static Factory<AutoConnector> create(Provider<Context> contextProvider, Provider<com.squareup.otto.Bus> busProvider, Provider<SharedPrefUtils> sharedPrefUtilsProvider, Provider<PersistenceMap<String,AutoConnector.SavedWheel>> savedWheelsProvider, Provider<ForegroundServiceManager> serviceManagerProvider) {  
    return new AutoConnector_Factory(contextProvider, busProvider, sharedPrefUtilsProvider, savedWheelsProvider, serviceManagerProvider);
  }
}
