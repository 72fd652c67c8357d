/*
 * Fills CreateAccountFragment's injected fields from seven providers. The constructor stores one
 * provider per field, and injectMembers later calls get on each and writes the results straight
 * into the fragment instance. This includes fields declared in the fragment's parent classes, such
 * as mContext on RootFragment, which the fragment's handlers rely on for toasts, the progress view
 * and the user manager.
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

public final class CreateAccountFragment_MembersInjector implements MembersInjector<CreateAccountFragment> {
  private final Provider<Bus> mBusProvider;
  private final Provider<Context> mContextProvider;
  private final Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider;
  private final Provider<SpUserManager> mSpUserManagerProvider;
  private final Provider<PasswordResetHandler> mPasswordResetManagerProvider;
  private final Provider<SharedPrefUtils> mSharedPrefUtilsProvider;
  private final Provider<ProgressView> mProgressViewProvider;

  public CreateAccountFragment_MembersInjector(Provider<Bus> busProvider, Provider<Context> contextProvider, Provider<SpDeviceConnectionManager> spDeviceConnectionManagerProvider, Provider<SpUserManager> spUserManagerProvider, Provider<PasswordResetHandler> passwordResetManagerProvider, Provider<SharedPrefUtils> sharedPrefUtilsProvider, Provider<ProgressView> progressViewProvider) {  
    // These asserts check for null only when Java assertions are enabled at runtime; otherwise a
    // null provider is stored and fails later, inside injectMembers.
    assert busProvider != null;
    this.mBusProvider = busProvider;
    assert contextProvider != null;
    this.mContextProvider = contextProvider;
    assert spDeviceConnectionManagerProvider != null;
    this.mSpDeviceConnectionManagerProvider = spDeviceConnectionManagerProvider;
    assert spUserManagerProvider != null;
    this.mSpUserManagerProvider = spUserManagerProvider;
    assert passwordResetManagerProvider != null;
    this.mPasswordResetManagerProvider = passwordResetManagerProvider;
    assert sharedPrefUtilsProvider != null;
    this.mSharedPrefUtilsProvider = sharedPrefUtilsProvider;
    assert progressViewProvider != null;
    this.mProgressViewProvider = progressViewProvider;
  }

  /**
   * The static factory passes the providers straight to the constructor, in the same order.
   */
  public static MembersInjector<CreateAccountFragment> create(Provider<Bus> busProvider, Provider<Context> contextProvider, Provider<SpDeviceConnectionManager> spDeviceConnectionManagerProvider, Provider<SpUserManager> spUserManagerProvider, Provider<PasswordResetHandler> passwordResetManagerProvider, Provider<SharedPrefUtils> sharedPrefUtilsProvider, Provider<ProgressView> progressViewProvider) {  
      return new CreateAccountFragment_MembersInjector(busProvider, contextProvider, spDeviceConnectionManagerProvider, spUserManagerProvider, passwordResetManagerProvider, sharedPrefUtilsProvider, progressViewProvider);
  }

  @Override
  public void injectMembers(CreateAccountFragment instance) {
    // An explicit null check gives a clear message instead of failing on the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each get happens at injection time, so whether the fragment receives a shared or a fresh
    // object depends on how each provider is scoped.
    instance.mBus = mBusProvider.get();
    ((RootFragment) instance).mContext = mContextProvider.get();
    instance.mSpDeviceConnectionManager = mSpDeviceConnectionManagerProvider.get();
    instance.mSpUserManager = mSpUserManagerProvider.get();
    instance.mPasswordResetManager = mPasswordResetManagerProvider.get();
    instance.mSharedPrefUtils = mSharedPrefUtilsProvider.get();
    // After this line every injected field is set, and the fragment's onCreate can go on to use
    // them.
    instance.mProgressView = mProgressViewProvider.get();
  }
}
