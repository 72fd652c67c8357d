/*
 * Dagger factory that builds a UserConsentDialogHandler from providers for the user manager, the
 * progress view and the event bus.
 */
package com.weltatia.mywheel.ui;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.sharedui.progress.ProgressView;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserConsentDialogHandler_Factory implements Factory<UserConsentDialogHandler> {
  private final Provider<SpUserManager> spUserManagerProvider;
  private final Provider<ProgressView> progressViewProvider;
  private final Provider<Bus> busProvider;

  public UserConsentDialogHandler_Factory(
      Provider<SpUserManager> spUserManagerProvider,
      Provider<ProgressView> progressViewProvider,
      Provider<Bus> busProvider) {
    // These null checks run only when Java assertions are enabled.
    assert spUserManagerProvider != null;
    this.spUserManagerProvider = spUserManagerProvider;
    assert progressViewProvider != null;
    this.progressViewProvider = progressViewProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public UserConsentDialogHandler get() {
    // Each call fetches fresh values from the three providers and constructs a new handler, which
    // registers itself on the bus in its constructor.
    return new UserConsentDialogHandler(
        spUserManagerProvider.get(), progressViewProvider.get(), busProvider.get());
  }

  public static Factory<UserConsentDialogHandler> create(
      Provider<SpUserManager> spUserManagerProvider,
      Provider<ProgressView> progressViewProvider,
      Provider<Bus> busProvider) {
    return new UserConsentDialogHandler_Factory(
        spUserManagerProvider, progressViewProvider, busProvider);
  }
}
