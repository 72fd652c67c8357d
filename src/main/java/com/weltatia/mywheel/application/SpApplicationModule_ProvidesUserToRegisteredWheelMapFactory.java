/*
 * Supplies a PersistenceMap from String keys to HashMaps of String to Wheel, obtained from the
 * module's providesUserToRegisteredWheelMap with an injected Context.
 */
package com.weltatia.mywheel.application;

import android.content.Context;

import com.weltatia.mywheel.service.cloud.data.PersistenceMap;
import com.weltatia.mywheel.service.cloud.models.wheel.Wheel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.HashMap;

import javax.inject.Provider;

public final class SpApplicationModule_ProvidesUserToRegisteredWheelMapFactory implements Factory<PersistenceMap<String, HashMap<String, Wheel>>> {
  private final SpApplicationModule module;
  private final Provider<Context> contextProvider;
  
  public SpApplicationModule_ProvidesUserToRegisteredWheelMapFactory(SpApplicationModule module, Provider<Context> contextProvider) {  
    // With assertions enabled, a null module or provider fails here with AssertionError; with them
    // off, it fails later as a NullPointerException in get().
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public PersistenceMap<String, HashMap<String, Wheel>> get() {  
    // Looks up the Context first, then calls the module method; the result passes through
    // checkNotNull, so get() never returns null.
    return Preconditions.checkNotNull(module.providesUserToRegisteredWheelMap(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PersistenceMap<String, HashMap<String, Wheel>>> create(SpApplicationModule module, Provider<Context> contextProvider) {  
    return new SpApplicationModule_ProvidesUserToRegisteredWheelMapFactory(module, contextProvider);
  }
}
