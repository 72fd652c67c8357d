/*
 * Builds a PopupHandler for Dagger. The constructor stores the two providers, and each get call
 * asks them for an application and a bus, then passes both to a new PopupHandler, which registers
 * itself on the bus.
 */
package com.weltatia.mywheel.ui;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.application.SpApplication;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PopupHandler_Factory implements Factory<PopupHandler> {
  private final Provider<SpApplication> spApplicationProvider;
  private final Provider<Bus> busProvider;

  public PopupHandler_Factory(Provider<SpApplication> spApplicationProvider,
      Provider<Bus> busProvider) {
    // Null providers are rejected here only when Java assertions are enabled.
    assert spApplicationProvider != null;
    this.spApplicationProvider = spApplicationProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public PopupHandler get() {
    return new PopupHandler(spApplicationProvider.get(), busProvider.get());
  }

  public static Factory<PopupHandler> create(Provider<SpApplication> spApplicationProvider,
      Provider<Bus> busProvider) {
    return new PopupHandler_Factory(spApplicationProvider, busProvider);
  }
}
