/*
 * Dagger factory that builds a `LocationMonitor` from the injected `Context` provider. Each `get`
 * call constructs a new instance and reads the provider anew.
 */
package com.weltatia.mywheel.service.phone;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationMonitor_Factory implements Factory<LocationMonitor> {
  private final Provider<Context> contextProvider;

  public LocationMonitor_Factory(Provider<Context> contextProvider) {  
    // Runs only when JVM assertions are enabled; otherwise a null provider fails later, in `get`.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override public LocationMonitor get() {  
    return new LocationMonitor(contextProvider.get());
  }

  public static Factory<LocationMonitor> create(Provider<Context> contextProvider) {  
    return new LocationMonitor_Factory(contextProvider);
  }
}
