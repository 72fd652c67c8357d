package com.weltatia.mywheel.service.cloud.thirdparty;

import dagger.internal.b_2;

import javax.inject.Provider;

/**
 * get builds a new InstabugMgr on every call. Single-instance scoping is not done here.
 */
public final class InstabugMgr_Factory implements b_2<InstabugMgr> {
  private final Provider<com.squareup.a.b_2> busProvider;

  public InstabugMgr_Factory(Provider<com.squareup.a.b_2> busProvider) {  
    // Runs only when assertions are enabled. Otherwise a null provider fails later, in get.
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public InstabugMgr get() {  
    return new InstabugMgr(
        busProvider.get());
  }

  public static b_2<InstabugMgr> create(Provider<com.squareup.a.b_2> busProvider) {  
    return new InstabugMgr_Factory(busProvider);
  }
}
