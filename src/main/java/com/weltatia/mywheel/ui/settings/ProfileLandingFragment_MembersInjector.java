/*
 * Fills a ProfileLandingFragment's injectable fields from six providers. create or the constructor
 * stores the providers. Each injectMembers call asks every provider for a value and writes it into
 * the matching field, so the fragment must be injected before any of those fields is read.
 */
package com.weltatia.mywheel.ui.settings;

import android.content.Context;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.sharedui.common.BadgeManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileLandingFragment_MembersInjector implements MembersInjector<ProfileLandingFragment> {
  private final Provider<Bus> mBusProvider;
  private final Provider<Context> mContextProvider;
  private final Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider;
  private final Provider<SpUserManager> mSpUserManagerProvider;
  private final Provider<SharedPrefUtils> mSharedPrefUtilsProvider;
  private final Provider<BadgeManager> mBadgeManagerProvider;

  public ProfileLandingFragment_MembersInjector(Provider<Bus> mBusProvider, Provider<Context> mContextProvider, Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider, Provider<SpUserManager> mSpUserManagerProvider, Provider<SharedPrefUtils> mSharedPrefUtilsProvider, Provider<BadgeManager> mBadgeManagerProvider) {  
    // The assert checks run only when Java assertions are enabled. Otherwise a null provider is
    // stored anyway and fails later with a NullPointerException at get().
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;
    assert mContextProvider != null;
    this.mContextProvider = mContextProvider;
    assert mSpDeviceConnectionManagerProvider != null;
    this.mSpDeviceConnectionManagerProvider = mSpDeviceConnectionManagerProvider;
    assert mSpUserManagerProvider != null;
    this.mSpUserManagerProvider = mSpUserManagerProvider;
    assert mSharedPrefUtilsProvider != null;
    this.mSharedPrefUtilsProvider = mSharedPrefUtilsProvider;
    assert mBadgeManagerProvider != null;
    this.mBadgeManagerProvider = mBadgeManagerProvider;
  }

  /**
   * A static factory that only forwards to the constructor.
   */
  public static MembersInjector<ProfileLandingFragment> create(Provider<Bus> mBusProvider, Provider<Context> mContextProvider, Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider, Provider<SpUserManager> mSpUserManagerProvider, Provider<SharedPrefUtils> mSharedPrefUtilsProvider, Provider<BadgeManager> mBadgeManagerProvider) {  
      return new ProfileLandingFragment_MembersInjector(mBusProvider, mContextProvider, mSpDeviceConnectionManagerProvider, mSpUserManagerProvider, mSharedPrefUtilsProvider, mBadgeManagerProvider);
  }

  @Override
  public void injectMembers(ProfileLandingFragment instance) {
    // Rejects a null target up front instead of failing partway through the field writes.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called again on every injection, so whether two fragments share an object depends
    // on each provider's scope.
    instance.mBus = mBusProvider.get();
    instance.mContext = mContextProvider.get();
    instance.mSpDeviceConnectionManager = mSpDeviceConnectionManagerProvider.get();
    ((ProfileRootFragment) instance).mSpUserManager = mSpUserManagerProvider.get();
    // ProfileLandingFragment declares its own mSpUserManager, which hides the parent's field of
    // the same name, so the cast above is needed to reach the ProfileRootFragment copy. Both
    // fields receive values from the same provider through separate get() calls.
    instance.mSpUserManager = mSpUserManagerProvider.get();
    instance.mSharedPrefUtils = mSharedPrefUtilsProvider.get();
    instance.mBadgeManager = mBadgeManagerProvider.get();
  }
}
