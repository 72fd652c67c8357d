/*
 * Dagger members injector that fills OnboardingActivity's injectable fields from six providers.
 * The constructor, also reached through create, stores the providers once. Each injectMembers call
 * then asks every provider for a value and assigns it directly to the matching field, including
 * mBus, which the activity's onCreate registers on. OnboardingActivity calls inject on its
 * component before touching any of these fields.
 */
package com.weltatia.mywheel.ui.onboarding;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.UriHandler;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.sharedui.progress.ProgressView;
import com.weltatia.mywheel.ui.UserConsentDialogHandler;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OnboardingActivity_MembersInjector implements MembersInjector<OnboardingActivity> {
  /**
   * One provider per injected field; final and set only in the constructor.
   */
  private final Provider<Bus> mBusProvider;
  private final Provider<UserConsentDialogHandler> mUserConsentDialogHandlerProvider;
  private final Provider<UriHandler> mUriHandlerProvider;
  private final Provider<SpUserManager> mSpUserManagerProvider;
  private final Provider<SharedPrefUtils> mSharedPrefUtilsProvider;
  private final Provider<ProgressView> mProgressViewProvider;

  public OnboardingActivity_MembersInjector(
      Provider<Bus> mBusProvider,
      Provider<UserConsentDialogHandler> mUserConsentDialogHandlerProvider,
      Provider<UriHandler> mUriHandlerProvider,
      Provider<SpUserManager> mSpUserManagerProvider,
      Provider<SharedPrefUtils> mSharedPrefUtilsProvider,
      Provider<ProgressView> mProgressViewProvider) {
    // These checks run only when Java assertions are enabled; otherwise a null provider shows up
    // as a NullPointerException on its first get call in injectMembers.
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;
    assert mUserConsentDialogHandlerProvider != null;
    this.mUserConsentDialogHandlerProvider = mUserConsentDialogHandlerProvider;
    assert mUriHandlerProvider != null;
    this.mUriHandlerProvider = mUriHandlerProvider;
    assert mSpUserManagerProvider != null;
    this.mSpUserManagerProvider = mSpUserManagerProvider;
    assert mSharedPrefUtilsProvider != null;
    this.mSharedPrefUtilsProvider = mSharedPrefUtilsProvider;
    assert mProgressViewProvider != null;
    this.mProgressViewProvider = mProgressViewProvider;
  }

  public static MembersInjector<OnboardingActivity> create(
      Provider<Bus> mBusProvider,
      Provider<UserConsentDialogHandler> mUserConsentDialogHandlerProvider,
      Provider<UriHandler> mUriHandlerProvider,
      Provider<SpUserManager> mSpUserManagerProvider,
      Provider<SharedPrefUtils> mSharedPrefUtilsProvider,
      Provider<ProgressView> mProgressViewProvider) {
    // Static factory returning the injector through the MembersInjector interface; it takes the
    // same six providers in the same order.
    return new OnboardingActivity_MembersInjector(mBusProvider, mUserConsentDialogHandlerProvider, mUriHandlerProvider, mSpUserManagerProvider, mSharedPrefUtilsProvider, mProgressViewProvider);
  }

  @Override
  public void injectMembers(OnboardingActivity instance) {
    // A null target is rejected with an exception before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider is queried once per call, in field order; whether it returns a shared or a new
    // instance depends on its binding.
    instance.mBus = mBusProvider.get();
    instance.mUserConsentDialogHandler = mUserConsentDialogHandlerProvider.get();
    instance.mUriHandler = mUriHandlerProvider.get();
    instance.mSpUserManager = mSpUserManagerProvider.get();
    instance.mSharedPrefUtils = mSharedPrefUtilsProvider.get();
    instance.mProgressView = mProgressViewProvider.get();
  }
}
