/*
 * Dagger factory for BadgeManager. Each get() builds a new instance, fetching SharedPrefUtils from
 * the provider on every call.
 */
package com.weltatia.mywheel.sharedui.common;

import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BadgeManager_Factory implements Factory<BadgeManager> {
  private final Provider<SharedPrefUtils> sharedPrefUtilsProvider;

  public BadgeManager_Factory(Provider<SharedPrefUtils> sharedPrefUtilsProvider) {  
    // Java asserts run only when assertions are enabled, so a null provider otherwise fails later,
    // at get().
    assert sharedPrefUtilsProvider != null;
    this.sharedPrefUtilsProvider = sharedPrefUtilsProvider;
  }

  @Override
  public BadgeManager get() {  
    return new BadgeManager(sharedPrefUtilsProvider.get());
  }

  public static Factory<BadgeManager> create(Provider<SharedPrefUtils> sharedPrefUtilsProvider) {  
    return new BadgeManager_Factory(sharedPrefUtilsProvider);
  }
}
