/*
 * Dagger factory that exposes SpApplicationModule's providesApplication as a Provider of
 * SpApplication for the component.
 */
package com.weltatia.mywheel.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the SpApplication through SpApplicationModule. No result is stored here.
 */
public final class SpApplicationModule_ProvidesApplicationFactory implements Factory<SpApplication> {
  private final SpApplicationModule module;

  public SpApplicationModule_ProvidesApplicationFactory(SpApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public SpApplication get() {
    // A null from the module throws NullPointerException here instead of being injected.
    return Preconditions.checkNotNull(module.providesApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SpApplication> create(SpApplicationModule module) {
    return new SpApplicationModule_ProvidesApplicationFactory(module);
  }
}
