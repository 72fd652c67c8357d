/*
 * Yields the FragmentManager that the module's providesFragmentManager derives from the Activity
 * supplied by activityProvider, refusing null.
 */
package com.weltatia.mywheel.application;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SpApplicationModule_ProvidesFragmentManagerFactory implements Factory<FragmentManager> {
  private final SpApplicationModule module;
  private final Provider<Activity> activityProvider;
  
  public SpApplicationModule_ProvidesFragmentManagerFactory(SpApplicationModule module, Provider<Activity> activityProvider) {  
    assert module != null;
    this.module = module;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
  }

  @Override
  public FragmentManager get() {  
    // The Activity is requested anew on every call and nothing is cached, so each result is built
    // from the Activity the provider returns at that moment; null throws NullPointerException.
    return Preconditions.checkNotNull(module.providesFragmentManager(activityProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point equivalent to the constructor, typed as Factory so callers see only get().
   */
  public static Factory<FragmentManager> create(SpApplicationModule module, Provider<Activity> activityProvider) {  
    return new SpApplicationModule_ProvidesFragmentManagerFactory(module, activityProvider);
  }
}
