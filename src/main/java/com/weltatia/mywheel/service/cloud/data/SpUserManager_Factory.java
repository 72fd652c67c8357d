/*
 * Builds SpUserManager by holding one Provider per constructor argument and, on each get(), taking
 * a value from every provider and passing them to the constructor in order. create is a static
 * shorthand for the constructor. get() does not cache, so each call builds a new manager, which
 * registers on the bus and starts loading the user right away.
 */
package com.weltatia.mywheel.service.cloud.data;

import android.content.Context;

import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.phone.NetworkMonitor;
import com.weltatia.mywheel.sharedui.common.BadgeManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SpUserManager_Factory implements Factory<SpUserManager> {
  private final Provider<Context> contextProvider;
  private final Provider<AndroidApiClient> androidApiClientProvider;
  private final Provider<NetworkMonitor> networkMonitorProvider;
  private final Provider<com.squareup.otto.Bus> busProvider;
  private final Provider<SharedPrefUtils> sharedPrefUtilsProvider;
  private final Provider<BadgeManager> badgeManagerProvider;

  public SpUserManager_Factory(
      Provider<Context> contextProvider,
      Provider<AndroidApiClient> androidApiClientProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<com.squareup.otto.Bus> busProvider,
      Provider<SharedPrefUtils> sharedPrefUtilsProvider,
      Provider<BadgeManager> badgeManagerProvider) {
    // Java assert statements run only when assertions are enabled; otherwise a null provider is
    // stored and fails later in get().
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert androidApiClientProvider != null;
    this.androidApiClientProvider = androidApiClientProvider;
    assert networkMonitorProvider != null;
    this.networkMonitorProvider = networkMonitorProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert sharedPrefUtilsProvider != null;
    this.sharedPrefUtilsProvider = sharedPrefUtilsProvider;
    assert badgeManagerProvider != null;
    this.badgeManagerProvider = badgeManagerProvider;
  }

  @Override public SpUserManager get() {    
    // The argument order must match SpUserManager's constructor, since four of the types differ
    // only by position in that list.
    return new SpUserManager(
        contextProvider.get(), 
        androidApiClientProvider.get(), 
        networkMonitorProvider.get(), 
        busProvider.get(), 
        sharedPrefUtilsProvider.get(), 
        badgeManagerProvider.get());
  }

  public static Factory<SpUserManager> create(
      Provider<Context> contextProvider,
      Provider<AndroidApiClient> androidApiClientProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<com.squareup.otto.Bus> busProvider,
      Provider<SharedPrefUtils> sharedPrefUtilsProvider,
      Provider<BadgeManager> badgeManagerProvider) {  
    return new SpUserManager_Factory(
        contextProvider, 
        androidApiClientProvider, 
        networkMonitorProvider, 
        busProvider, 
        sharedPrefUtilsProvider, 
        badgeManagerProvider);
  }
}
