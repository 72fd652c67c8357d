/*
 * Builds WheelFaultHandler instances for Dagger from a context provider and a bus provider, taking
 * a fresh value from each on every get call.
 */
package com.weltatia.mywheel.service.bluetooth;

import android.content.Context;

import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WheelFaultHandler_Factory implements Factory<WheelFaultHandler> {
  private final Provider<Context> contextProvider;
  private final Provider<Bus> busProvider;

  public WheelFaultHandler_Factory(Provider<Context> contextProvider, Provider<Bus> busProvider) {  
    // These null checks run only when JVM assertions are enabled.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public WheelFaultHandler get() {  
    // Each new handler registers itself on the bus in its constructor.
    return new WheelFaultHandler(contextProvider.get(), busProvider.get());
  }

  public static Factory<WheelFaultHandler> create(Provider<Context> contextProvider, Provider<Bus> busProvider) {  
    return new WheelFaultHandler_Factory(contextProvider, busProvider);
  }
}
