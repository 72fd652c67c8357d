package com.weltatia.mywheel.application;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies a new Bus from SpApplicationModule on each get(). The component wraps it in
 * DoubleCheck, so the app shares one.
 */
public final class SpApplicationModule_ProvidesBusFactory implements Factory<Bus> {
  private final SpApplicationModule module;

  public SpApplicationModule_ProvidesBusFactory(SpApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Bus get() {
    return Preconditions.checkNotNull(module.providesBus(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Bus> create(SpApplicationModule module) {
    return new SpApplicationModule_ProvidesBusFactory(module);
  }
}
