/*
 * Supplies a PersistenceMap from String keys to SpAccountTokenResponse values, made by the
 * module's providesUserToTokenPersistenceMap from an injected Context and checked for null.
 */
package com.weltatia.mywheel.application;

import android.content.Context;

import com.weltatia.mywheel.service.cloud.data.PersistenceMap;
import com.weltatia.mywheel.service.cloud.models.account.SpAccountTokenResponse;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SpApplicationModule_ProvidesUserToTokenPersistenceMapFactory implements Factory<PersistenceMap<String, SpAccountTokenResponse>> {
  private final SpApplicationModule module;
  /**
   * A Provider is stored so the Context is resolved at each get(), not when the factory is
   * constructed.
   */
  private final Provider<Context> contextProvider;
  
  public SpApplicationModule_ProvidesUserToTokenPersistenceMapFactory(SpApplicationModule module, Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public PersistenceMap<String, SpAccountTokenResponse> get() {  
    // Holds no instance between calls, so each get() re-invokes the module method; a null return
    // throws NullPointerException with the message shown.
    return Preconditions.checkNotNull(module.providesUserToTokenPersistenceMap(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PersistenceMap<String, SpAccountTokenResponse>> create(SpApplicationModule module, Provider<Context> contextProvider) {  
    return new SpApplicationModule_ProvidesUserToTokenPersistenceMapFactory(module, contextProvider);
  }
}
