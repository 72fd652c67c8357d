/*
 * Dagger factory that turns SpApplicationModule's preferences method into a Provider the component
 * can wrap for the singleton scope; the Context is requested from contextProvider on each get().
 */
package com.weltatia.mywheel.application;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the app's SharedPreferences through SpApplicationModule. The name keeps the module
 * method's spelling. Every get() calls proividesSharedPreferences again, because no value is held.
 */
public final class SpApplicationModule_ProividesSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final SpApplicationModule module;
  private final Provider<Context> contextProvider;

  public SpApplicationModule_ProividesSharedPreferencesFactory(SpApplicationModule module, Provider<Context> contextProvider) {
    // These asserts run only when Java assertions are enabled, so otherwise null arguments pass
    // through.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    // checkNotNull turns a null from the module into a NullPointerException with this message, so
    // a missing preferences object fails here and not at its first use.
    return Preconditions.checkNotNull(module.proividesSharedPreferences(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SharedPreferences> create(SpApplicationModule module, Provider<Context> contextProvider) {
    return new SpApplicationModule_ProividesSharedPreferencesFactory(module, contextProvider);
  }
}
