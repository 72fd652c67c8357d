/*
 * Fills a LoginLandingFragment's injectable fields from Dagger providers. The constructor (or
 * create) stores one provider per field. Each injectMembers call asks every provider for a value
 * and assigns it, so a provider that returns new instances gives each fragment its own. The fields
 * stay null until injection runs, which LoginLandingFragment.onCreate requests through the
 * activity's component.
 */
package com.weltatia.mywheel.ui.login;

import android.content.Context;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.cloud.data.PasswordResetHandler;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.sharedui.common.RootFragment;
import com.weltatia.mywheel.sharedui.progress.ProgressView;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginLandingFragment_MembersInjector
    implements MembersInjector<LoginLandingFragment> {
  private final Provider<Bus> mBusProvider;

  private final Provider<Context> mContextProvider;

  private final Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider;

  private final Provider<SpUserManager> mSpUserManagerProvider;

  /**
   * Named for a reset manager, this provider feeds the mPasswordResetManager field, whose type is
   * PasswordResetHandler.
   */
  private final Provider<PasswordResetHandler> mPasswordResetManagerProvider;

  private final Provider<SharedPrefUtils> mSharedPrefUtilsProvider;

  private final Provider<ProgressView> mProgressViewProvider;

  public LoginLandingFragment_MembersInjector(
      Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<SpUserManager> mSpUserManagerProvider,
      Provider<PasswordResetHandler> mPasswordResetManagerProvider,
      Provider<SharedPrefUtils> mSharedPrefUtilsProvider,
      Provider<ProgressView> mProgressViewProvider) {
    // These asserts run only when assertions are enabled. Otherwise a null provider is stored and
    // fails later, on its first get().
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;
    assert mContextProvider != null;
    this.mContextProvider = mContextProvider;
    assert mSpDeviceConnectionManagerProvider != null;
    this.mSpDeviceConnectionManagerProvider = mSpDeviceConnectionManagerProvider;
    assert mSpUserManagerProvider != null;
    this.mSpUserManagerProvider = mSpUserManagerProvider;
    assert mPasswordResetManagerProvider != null;
    this.mPasswordResetManagerProvider = mPasswordResetManagerProvider;
    assert mSharedPrefUtilsProvider != null;
    this.mSharedPrefUtilsProvider = mSharedPrefUtilsProvider;
    assert mProgressViewProvider != null;
    this.mProgressViewProvider = mProgressViewProvider;
  }

  /**
   * Same arguments in the same order as the constructor; it adds no checks of its own.
   */
  public static MembersInjector<LoginLandingFragment> create(
      Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<SpUserManager> mSpUserManagerProvider,
      Provider<PasswordResetHandler> mPasswordResetManagerProvider,
      Provider<SharedPrefUtils> mSharedPrefUtilsProvider,
      Provider<ProgressView> mProgressViewProvider) {
    return new LoginLandingFragment_MembersInjector(
        mBusProvider,
        mContextProvider,
        mSpDeviceConnectionManagerProvider,
        mSpUserManagerProvider,
        mPasswordResetManagerProvider,
        mSharedPrefUtilsProvider,
        mProgressViewProvider);
  }

  @Override
  public void injectMembers(LoginLandingFragment instance) {
    // A null fragment fails here with a clear message instead of at the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Values come from get() on every call, in this fixed order; the injector caches none of them.
    instance.mBus = mBusProvider.get();
    ((RootFragment) instance).mContext = mContextProvider.get();
    instance.mSpDeviceConnectionManager = mSpDeviceConnectionManagerProvider.get();
    instance.mSpUserManager = mSpUserManagerProvider.get();
    instance.mPasswordResetManager = mPasswordResetManagerProvider.get();
    instance.mSharedPrefUtils = mSharedPrefUtilsProvider.get();
    instance.mProgressView = mProgressViewProvider.get();
  }
}
