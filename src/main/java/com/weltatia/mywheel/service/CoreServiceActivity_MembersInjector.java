/*
 * Fills the two injected fields of CoreServiceActivity, the bus and the consent dialog handler,
 * from the providers passed in at construction. Each injectMembers call asks each provider for a
 * value, so the binding's scope decides whether instances are shared.
 */
package com.weltatia.mywheel.service;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.ui.UserConsentDialogHandler;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CoreServiceActivity_MembersInjector
    implements MembersInjector<CoreServiceActivity> {
  private final Provider<Bus> mBusProvider;

  private final Provider<UserConsentDialogHandler> mUserConsentDialogHandlerProvider;

  public CoreServiceActivity_MembersInjector(
      Provider<Bus> mBusProvider,
      Provider<UserConsentDialogHandler> mUserConsentDialogHandlerProvider) {
    // These checks run only when assertions are enabled; otherwise a null provider is stored and
    // fails later in injectMembers.
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;
    assert mUserConsentDialogHandlerProvider != null;
    this.mUserConsentDialogHandlerProvider = mUserConsentDialogHandlerProvider;
  }

  public static MembersInjector<CoreServiceActivity> create(
      Provider<Bus> mBusProvider,
      Provider<UserConsentDialogHandler> mUserConsentDialogHandlerProvider) {
    return new CoreServiceActivity_MembersInjector(mBusProvider, mUserConsentDialogHandlerProvider);
  }

  @Override
  public void injectMembers(CoreServiceActivity instance) {
    // Null instances are rejected before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mBus = mBusProvider.get();
    instance.mUserConsentDialogHandler = mUserConsentDialogHandlerProvider.get();
  }
}
