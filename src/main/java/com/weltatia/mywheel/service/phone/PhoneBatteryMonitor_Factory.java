package com.weltatia.mywheel.service.phone;

import android.content.Context;

import dagger.internal.b_2;

import javax.inject.Provider;

/**
 * Every get() call builds a new PhoneBatteryMonitor from the current context; the null check needs
 * assertions enabled.
 */
public final class PhoneBatteryMonitor_Factory implements b_2<PhoneBatteryMonitor> {
  private final Provider<Context> contextProvider;

  public PhoneBatteryMonitor_Factory(Provider<Context> contextProvider) {  
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override public PhoneBatteryMonitor get() {  
    return new PhoneBatteryMonitor(contextProvider.get());
  }

  public static b_2<PhoneBatteryMonitor> create(Provider<Context> contextProvider) {  
    return new PhoneBatteryMonitor_Factory(contextProvider);
  }
}
