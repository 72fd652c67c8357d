/*
 * Fills the dependency fields of LoginWithPreviousAccountFragment, including those it inherits. It
 * holds one Provider per dependency, handed in through the constructor or create, and
 * injectMembers sets each field from its provider. The fragment declares its own mSharedPrefUtils,
 * which hides the field of the same name in LoginRootFragment, so that dependency is set twice:
 * once through a cast to reach the base-class field and once on the subclass field. Both
 * assignments call the same provider.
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

public final class LoginWithPreviousAccountFragment_MembersInjector implements MembersInjector<LoginWithPreviousAccountFragment> {
  /**
   * Each field is the source for one injected member; the provider for SharedPrefUtils serves two
   * fields.
   */
  private final Provider<Bus> mBusProvider;
  private final Provider<Context> mContextProvider;
  private final Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider;
  private final Provider<SpUserManager> mSpUserManagerProvider;
  private final Provider<PasswordResetHandler> mPasswordResetManagerProvider;
  private final Provider<SharedPrefUtils> mSharedPrefUtilsProvider;
  private final Provider<ProgressView> mProgressViewProvider;

  public LoginWithPreviousAccountFragment_MembersInjector(Provider<Bus> mBusProvider, Provider<Context> mContextProvider, Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider, Provider<SpUserManager> mSpUserManagerProvider, Provider<PasswordResetHandler> mPasswordResetManagerProvider, Provider<SharedPrefUtils> mSharedPrefUtilsProvider, Provider<ProgressView> mProgressViewProvider) {
    // These asserts are checked only when assertions are enabled; otherwise a null provider shows
    // up later as a NullPointerException in injectMembers.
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
   * Static factory with the same arguments as the constructor.
   */
  public static MembersInjector<LoginWithPreviousAccountFragment> create(Provider<Bus> mBusProvider, Provider<Context> mContextProvider, Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider, Provider<SpUserManager> mSpUserManagerProvider, Provider<PasswordResetHandler> mPasswordResetManagerProvider, Provider<SharedPrefUtils> mSharedPrefUtilsProvider, Provider<ProgressView> mProgressViewProvider) {  
      return new LoginWithPreviousAccountFragment_MembersInjector(mBusProvider, mContextProvider, mSpDeviceConnectionManagerProvider, mSpUserManagerProvider, mPasswordResetManagerProvider, mSharedPrefUtilsProvider, mProgressViewProvider);
  }

  @Override
  public void injectMembers(LoginWithPreviousAccountFragment instance) {
    // A null target is rejected at once with a clear message, before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // mBus and the other members below are inherited fields; the cast that follows selects the
    // field declared in RootFragment.
    instance.mBus = mBusProvider.get();
    ((RootFragment) instance).mContext = mContextProvider.get();
    instance.mSpDeviceConnectionManager = mSpDeviceConnectionManagerProvider.get();
    // The fragment's onResume reads this field for the avatar file name.
    instance.mSpUserManager = mSpUserManagerProvider.get();
    // The field is named for a reset manager but takes a PasswordResetHandler.
    instance.mPasswordResetManager = mPasswordResetManagerProvider.get();
    ((LoginRootFragment) instance).mSharedPrefUtils = mSharedPrefUtilsProvider.get();
    instance.mProgressView = mProgressViewProvider.get();
    // Assigns the subclass's own mSharedPrefUtils, which the fragment's onResume uses to read the
    // previous user.
    instance.mSharedPrefUtils = mSharedPrefUtilsProvider.get();
  }
}
