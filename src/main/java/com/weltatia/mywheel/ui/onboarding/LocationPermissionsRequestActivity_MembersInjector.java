/*
 * Fills the bus and consent dialog handler fields of LocationPermissionsRequestActivity from
 * providers passed to create or the constructor. injectMembers rejects a null target, then sets
 * each field from its own provider.
 */
package com.weltatia.mywheel.ui.onboarding;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.ui.UserConsentDialogHandler;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocationPermissionsRequestActivity_MembersInjector implements MembersInjector<LocationPermissionsRequestActivity> {
  private final Provider<Bus> mBusProvider;
  private final Provider<UserConsentDialogHandler> mUserConsentDialogHandlerProvider;

  public LocationPermissionsRequestActivity_MembersInjector(Provider<Bus> mBusProvider, Provider<UserConsentDialogHandler> mUserConsentDialogHandlerProvider) {
    // These checks run only with assertions enabled; otherwise a null provider fails later inside
    // injectMembers.
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;
    assert mUserConsentDialogHandlerProvider != null;
    this.mUserConsentDialogHandlerProvider = mUserConsentDialogHandlerProvider;
  }

  public static MembersInjector<LocationPermissionsRequestActivity> create(Provider<Bus> mBusProvider, Provider<UserConsentDialogHandler> mUserConsentDialogHandlerProvider) {  
      return new LocationPermissionsRequestActivity_MembersInjector(mBusProvider, mUserConsentDialogHandlerProvider);
  }

  @Override
  public void injectMembers(LocationPermissionsRequestActivity instance) {
    // A null target fails here with a clear message before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mBus = mBusProvider.get();
    instance.mUserConsentDialogHandler = mUserConsentDialogHandlerProvider.get();
  }
}
