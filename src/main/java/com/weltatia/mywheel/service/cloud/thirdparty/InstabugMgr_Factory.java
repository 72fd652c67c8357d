/*
 * Dagger factory for InstabugMgr: each get() builds a new instance from a bus taken from the
 * provider at that moment.
 */
package com.weltatia.mywheel.service.cloud.thirdparty;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InstabugMgr_Factory implements Factory<InstabugMgr> {
  private final Provider<com.squareup.otto.Bus> busProvider;

  public InstabugMgr_Factory(Provider<com.squareup.otto.Bus> busProvider) {  
    // The assert runs only when assertions are enabled, so otherwise a null provider only fails
    // later, inside get().
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public InstabugMgr get() {  
    return new InstabugMgr(
        busProvider.get());
  }

  public static Factory<InstabugMgr> create(Provider<com.squareup.otto.Bus> busProvider) {  
    return new InstabugMgr_Factory(busProvider);
  }
}
