/*
 * Dagger factory for PopupWheelRegistration that holds one Provider per constructor argument and
 * builds the object from them. The constructor and create() only store the providers. get() pulls
 * one value from each provider and calls the constructor, keeping no instance of its own, so each
 * call yields a new object that registers itself on the bus.
 */
package com.weltatia.mywheel.ui;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.data.WheelManager;
import com.weltatia.mywheel.sharedui.progress.ProgressView;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PopupWheelRegistration_Factory implements Factory<PopupWheelRegistration> {
  private final Provider<SpApplication> spApplicationProvider;
  private final Provider<WheelManager> wheelManagerProvider;
  private final Provider<SpUserManager> spUserManagerProvider;
  private final Provider<Bus> busProvider;
  private final Provider<AndroidApiClient> androidApiClientProvider;
  private final Provider<ProgressView> progressViewProvider;

  public PopupWheelRegistration_Factory(Provider<SpApplication> spApplicationProvider, Provider<WheelManager> wheelManagerProvider, Provider<SpUserManager> spUserManagerProvider, Provider<Bus> busProvider, Provider<AndroidApiClient> androidApiClientProvider, Provider<ProgressView> progressViewProvider) {  
    // These asserts only run when Java assertions are enabled; without them a null provider is
    // stored and shows up only when get() calls it.
    assert spApplicationProvider != null;
    this.spApplicationProvider = spApplicationProvider;
    assert wheelManagerProvider != null;
    this.wheelManagerProvider = wheelManagerProvider;
    assert spUserManagerProvider != null;
    this.spUserManagerProvider = spUserManagerProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert androidApiClientProvider != null;
    this.androidApiClientProvider = androidApiClientProvider;
    assert progressViewProvider != null;
    this.progressViewProvider = progressViewProvider;
  }

  /**
   * Each provider is called once per get(), in constructor-parameter order: application, wheel
   * manager, user manager, bus, API client, progress view. Because the constructor registers on
   * the bus, every call adds another subscriber.
   */
  @Override public PopupWheelRegistration get() {    return new PopupWheelRegistration(spApplicationProvider.get(), wheelManagerProvider.get(), spUserManagerProvider.get(), busProvider.get(), androidApiClientProvider.get(), progressViewProvider.get());  }

  /**
   * Static entry point equivalent to the constructor, returning the factory under its Factory
   * interface.
   */
  public static Factory<PopupWheelRegistration> create(Provider<SpApplication> spApplicationProvider, Provider<WheelManager> wheelManagerProvider, Provider<SpUserManager> spUserManagerProvider, Provider<Bus> busProvider, Provider<AndroidApiClient> androidApiClientProvider, Provider<ProgressView> progressViewProvider) {  
    return new PopupWheelRegistration_Factory(spApplicationProvider, wheelManagerProvider, spUserManagerProvider, busProvider, androidApiClientProvider, progressViewProvider);
  }
}
