/*
 * Dagger factory that exposes SpApplicationModule's providesContext, the application itself, as a
 * Provider of Context.
 */
package com.weltatia.mywheel.application;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the application Context through SpApplicationModule. No result is stored here.
 */
public final class SpApplicationModule_ProvidesContextFactory implements Factory<Context> {
  private final SpApplicationModule module;

  public SpApplicationModule_ProvidesContextFactory(SpApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {
    // The module returns the application, which exists before the component, so this null check
    // does not fire in normal use.
    return Preconditions.checkNotNull(module.providesContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(SpApplicationModule module) {
    return new SpApplicationModule_ProvidesContextFactory(module);
  }
}
