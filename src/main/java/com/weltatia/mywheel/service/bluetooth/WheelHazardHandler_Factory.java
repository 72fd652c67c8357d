/*
 * Dagger factory that builds a WheelHazardHandler, calling the Context and Bus providers once on
 * each get().
 */
package com.weltatia.mywheel.service.bluetooth;

import android.content.Context;

import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WheelHazardHandler_Factory implements Factory<WheelHazardHandler> {
  private final Provider<Context> contextProvider;
  private final Provider<Bus> busProvider;

  public WheelHazardHandler_Factory(Provider<Context> contextProvider, Provider<Bus> busProvider) {  
    // These asserts run only when Java assertions are enabled; otherwise a null provider fails
    // later, in get().
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override public WheelHazardHandler get() {  
    return new WheelHazardHandler(contextProvider.get(), busProvider.get());
  }

  public static Factory<WheelHazardHandler> create(Provider<Context> contextProvider, Provider<Bus> busProvider) {  
    return new WheelHazardHandler_Factory(contextProvider, busProvider);
  }
}
