/*
 * Dagger factory that creates a `PhoneBatteryMonitor` from the injected `Context` provider. `get`
 * builds a new instance each time, and the asserts below check the provider only when JVM
 * assertions are enabled.
 */
package com.weltatia.mywheel.service.phone;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PhoneBatteryMonitor_Factory implements Factory<PhoneBatteryMonitor> {
  private final Provider<Context> contextProvider;

  public PhoneBatteryMonitor_Factory(Provider<Context> contextProvider) {  
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override public PhoneBatteryMonitor get() {  
    return new PhoneBatteryMonitor(contextProvider.get());
  }

  public static Factory<PhoneBatteryMonitor> create(Provider<Context> contextProvider) {  
    return new PhoneBatteryMonitor_Factory(contextProvider);
  }
}
