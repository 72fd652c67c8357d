package com.weltatia.mywheel.service.phone;

import android.content.Context;

import dagger.internal.b_2;

import javax.inject.Provider;

/**
 * Every get() call builds a new NetworkMonitor, and each one registers its own connectivity
 * receiver.
 */
public final class NetworkMonitor_Factory implements b_2<NetworkMonitor> {
  private final Provider<Context> contextProvider;
  private final Provider<com.squareup.a.b_2> busProvider;

  public NetworkMonitor_Factory(Provider<Context> contextProvider, Provider<com.squareup.a.b_2> busProvider) {  
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    // Both null checks run only when Java assertions are enabled.
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override public NetworkMonitor get() {  
    return new NetworkMonitor(contextProvider.get(), busProvider.get());
  }

  public static b_2<NetworkMonitor> create(Provider<Context> contextProvider, Provider<com.squareup.a.b_2> busProvider) {  
    return new NetworkMonitor_Factory(contextProvider, busProvider);
  }
}
