package com.weltatia.mywheel.application;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the activity in front through SpApplicationModule. Nothing is cached, so every get()
 * asks the module again and sees the activity in front at that moment.
 */
public final class SpApplicationModule_ProvidesActivityFactory implements Factory<Activity> {
  private final SpApplicationModule module;

  public SpApplicationModule_ProvidesActivityFactory(SpApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Activity get() {
    return Preconditions.checkNotNull(module.providesActivity(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Activity> create(SpApplicationModule module) {
    return new SpApplicationModule_ProvidesActivityFactory(module);
  }
}
