/*
 * Supplies a PersistenceMap keyed by String with AutoConnector.SavedWheel values by passing an
 * injected Context to the module's providesSavedWheelsMap and rejecting null.
 */
package com.weltatia.mywheel.application;

import android.content.Context;

import com.weltatia.mywheel.service.bluetooth.AutoConnector;
import com.weltatia.mywheel.service.cloud.data.PersistenceMap;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SpApplicationModule_ProvidesSavedWheelsMapFactory implements Factory<PersistenceMap<String, AutoConnector.SavedWheel>> {
  private final SpApplicationModule module;
  /**
   * Held as a Provider rather than a Context so the Context is looked up at each get() instead of
   * at construction.
   */
  private final Provider<Context> contextProvider;
  
  public SpApplicationModule_ProvidesSavedWheelsMapFactory(SpApplicationModule module, Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public PersistenceMap<String, AutoConnector.SavedWheel> get() {  
    // A null from providesSavedWheelsMap makes checkNotNull throw NullPointerException with the
    // message below rather than returning null.
    return Preconditions.checkNotNull(module.providesSavedWheelsMap(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PersistenceMap<String, AutoConnector.SavedWheel>> create(SpApplicationModule module, Provider<Context> contextProvider) {  
    return new SpApplicationModule_ProvidesSavedWheelsMapFactory(module, contextProvider);
  }
}
