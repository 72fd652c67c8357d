/*
 * Supplies SharedPrefUtils objects to the dependency graph: each get call asks the stored provider
 * for a SharedPreferences and wraps it in a new SharedPrefUtils.
 */
package com.weltatia.mywheel.service.cloud.data;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SharedPrefUtils_Factory implements Factory<SharedPrefUtils> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public SharedPrefUtils_Factory(Provider<SharedPreferences> sharedPreferencesProvider) {  
    // This check runs only when assertions are enabled; otherwise a null provider fails later,
    // inside get.
    assert sharedPreferencesProvider != null;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public SharedPrefUtils get() {    
    return new SharedPrefUtils(sharedPreferencesProvider.get());
  }

  public static Factory<SharedPrefUtils> create(Provider<SharedPreferences> sharedPreferencesProvider) {
    return new SharedPrefUtils_Factory(sharedPreferencesProvider);
  }
}
