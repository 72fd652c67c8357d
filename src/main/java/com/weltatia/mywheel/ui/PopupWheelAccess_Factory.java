/*
 * Supplies PopupWheelAccess instances through Dagger's Factory interface. The constructor keeps
 * four providers, and each get call pulls an application, a bus, a user manager and an access
 * request manager from them. It passes these, in that order, to a new PopupWheelAccess, which
 * registers itself on the bus. Nothing here caches, so every get yields a separate registered
 * instance unless an outer scope reuses one.
 */
package com.weltatia.mywheel.ui;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.data.WheelAccessRequestManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PopupWheelAccess_Factory implements Factory<PopupWheelAccess> {
  private final Provider<SpApplication> spApplicationProvider;
  private final Provider<Bus> busProvider;
  private final Provider<SpUserManager> spUserManagerProvider;
  private final Provider<WheelAccessRequestManager> wheelAccessRequestManagerProvider;

  public PopupWheelAccess_Factory(Provider<SpApplication> spApplicationProvider,
      Provider<Bus> busProvider,
      Provider<SpUserManager> spUserManagerProvider,
      Provider<WheelAccessRequestManager> wheelAccessRequestManagerProvider) {
    // Null providers are rejected here only when Java assertions are enabled.
    assert spApplicationProvider != null;
    this.spApplicationProvider = spApplicationProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert spUserManagerProvider != null;
    this.spUserManagerProvider = spUserManagerProvider;
    assert wheelAccessRequestManagerProvider != null;
    this.wheelAccessRequestManagerProvider = wheelAccessRequestManagerProvider;
  }

  @Override
  public PopupWheelAccess get() {
    return new PopupWheelAccess(
        spApplicationProvider.get(),
        busProvider.get(),
        spUserManagerProvider.get(),
        wheelAccessRequestManagerProvider.get());
  }

  /**
   * Static entry point that only wraps the constructor, so callers receive the factory typed as
   * the Factory interface.
   */
  public static Factory<PopupWheelAccess> create(Provider<SpApplication> spApplicationProvider,
      Provider<Bus> busProvider,
      Provider<SpUserManager> spUserManagerProvider,
      Provider<WheelAccessRequestManager> wheelAccessRequestManagerProvider) {
    return new PopupWheelAccess_Factory(
        spApplicationProvider,
        busProvider,
        spUserManagerProvider,
        wheelAccessRequestManagerProvider);
  }
}
