/*
 * Supplies a PersistenceMap whose String keys lead to HashMaps of String to WheelCertificate,
 * created by the module's providesUserAuthCerts from an injected Context.
 */
package com.weltatia.mywheel.application;

import android.content.Context;

import com.weltatia.mywheel.service.cloud.data.PersistenceMap;
import com.weltatia.mywheel.service.cloud.models.wheel.WheelCertificate;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.HashMap;

import javax.inject.Provider;

public final class SpApplicationModule_ProvidesUserAuthCertsFactory implements Factory<PersistenceMap<String, HashMap<String, WheelCertificate>>> {
  private final SpApplicationModule module;
  private final Provider<Context> contextProvider;
  
  public SpApplicationModule_ProvidesUserAuthCertsFactory(SpApplicationModule module, Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public PersistenceMap<String, HashMap<String, WheelCertificate>> get() {  
    // The Context is fetched and the module method invoked on every call, and nothing here caches
    // the result; a null return throws NullPointerException with this message.
    return Preconditions.checkNotNull(module.providesUserAuthCerts(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static creator returning the instance as a plain Factory of the same PersistenceMap type.
   */
  public static Factory<PersistenceMap<String, HashMap<String, WheelCertificate>>> create(SpApplicationModule module, Provider<Context> contextProvider) {  
    return new SpApplicationModule_ProvidesUserAuthCertsFactory(module, contextProvider);
  }
}
