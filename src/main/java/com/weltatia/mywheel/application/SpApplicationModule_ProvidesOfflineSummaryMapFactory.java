/*
 * Supplies a PersistenceMap keyed by String with EventLogSummary values, built by the module's
 * providesOfflineSummaryMap from an injected Context and checked to be non-null.
 */
package com.weltatia.mywheel.application;

import android.content.Context;

import com.weltatia.mywheel.service.cloud.data.PersistenceMap;
import com.weltatia.mywheel.service.cloud.models.EventLogSummary;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SpApplicationModule_ProvidesOfflineSummaryMapFactory implements Factory<PersistenceMap<String, EventLogSummary>> {
  private final SpApplicationModule module;
  private final Provider<Context> contextProvider;
  
  public SpApplicationModule_ProvidesOfflineSummaryMapFactory(SpApplicationModule module, Provider<Context> contextProvider) {  
    // Assertions guard the constructor only when enabled at run time; otherwise nulls pass through
    // and fail at the first get().
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public PersistenceMap<String, EventLogSummary> get() {  
    // Each call asks for a Context and invokes the module method again, since this class stores no
    // result between calls.
    return Preconditions.checkNotNull(module.providesOfflineSummaryMap(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PersistenceMap<String, EventLogSummary>> create(SpApplicationModule module, Provider<Context> contextProvider) {  
    return new SpApplicationModule_ProvidesOfflineSummaryMapFactory(module, contextProvider);
  }
}
