/*
 * Fills a LoginRootFragment's injectable fields from seven providers. The constructor, usually
 * reached through create, keeps one provider per field; injectMembers calls get() on each one and
 * assigns the result directly. LoginRootFragment declares its own mContext, which hides the one in
 * RootFragment, so the cast sends the injected context to RootFragment's field. The subclass field
 * stays untouched until onCreateView sets it to the activity.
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

public final class LoginRootFragment_MembersInjector implements MembersInjector<LoginRootFragment> {
  private final Provider<Bus> mBusProvider;

  private final Provider<Context> mContextProvider;

  private final Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider;

  private final Provider<SpUserManager> mSpUserManagerProvider;

  private final Provider<PasswordResetHandler> mPasswordResetManagerProvider;

  private final Provider<SharedPrefUtils> mSharedPrefUtilsProvider;

  private final Provider<ProgressView> mProgressViewProvider;

  public LoginRootFragment_MembersInjector(
      Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<SpUserManager> mSpUserManagerProvider,
      Provider<PasswordResetHandler> mPasswordResetManagerProvider,
      Provider<SharedPrefUtils> mSharedPrefUtilsProvider,
      Provider<ProgressView> mProgressViewProvider) {
    // These asserts run only when Java assertions are enabled; otherwise a null provider is stored
    // and throws a NullPointerException the first time injectMembers calls get() on it.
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
   * Static factory that only forwards to the constructor, with no extra checks.
   */
  public static MembersInjector<LoginRootFragment> create(
      Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<SpUserManager> mSpUserManagerProvider,
      Provider<PasswordResetHandler> mPasswordResetManagerProvider,
      Provider<SharedPrefUtils> mSharedPrefUtilsProvider,
      Provider<ProgressView> mProgressViewProvider) {
    return new LoginRootFragment_MembersInjector(
        mBusProvider,
        mContextProvider,
        mSpDeviceConnectionManagerProvider,
        mSpUserManagerProvider,
        mPasswordResetManagerProvider,
        mSharedPrefUtilsProvider,
        mProgressViewProvider);
  }

  @Override
  public void injectMembers(LoginRootFragment instance) {
    // A null target fails here, before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // mBus and mSpDeviceConnectionManager are not declared in LoginRootFragment, so these writes
    // reach inherited fields; the other four targets are the @Inject fields LoginRootFragment
    // declares itself, and each receives whatever its provider returns now.
    instance.mBus = mBusProvider.get();
    ((RootFragment) instance).mContext = mContextProvider.get();
    instance.mSpDeviceConnectionManager = mSpDeviceConnectionManagerProvider.get();
    instance.mSpUserManager = mSpUserManagerProvider.get();
    instance.mPasswordResetManager = mPasswordResetManagerProvider.get();
    instance.mSharedPrefUtils = mSharedPrefUtilsProvider.get();
    instance.mProgressView = mProgressViewProvider.get();
  }
}
