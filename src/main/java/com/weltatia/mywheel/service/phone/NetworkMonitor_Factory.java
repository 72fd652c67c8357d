/*
 * Dagger factory that builds a `NetworkMonitor` from injected `Context` and Otto `Bus` providers.
 * Each `get` call constructs a new instance. That constructor registers a broadcast receiver and a
 * bus subscriber, so every call adds another registration.
 */
package com.weltatia.mywheel.service.phone;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NetworkMonitor_Factory implements Factory<NetworkMonitor> {
  private final Provider<Context> contextProvider;
  private final Provider<com.squareup.otto.Bus> busProvider;

  public NetworkMonitor_Factory(Provider<Context> contextProvider, Provider<com.squareup.otto.Bus> busProvider) {  
    // The null checks run only when JVM assertions are enabled.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override public NetworkMonitor get() {  
    return new NetworkMonitor(contextProvider.get(), busProvider.get());
  }

  public static Factory<NetworkMonitor> create(Provider<Context> contextProvider, Provider<com.squareup.otto.Bus> busProvider) {  
    return new NetworkMonitor_Factory(contextProvider, busProvider);
  }
}
