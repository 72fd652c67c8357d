/*
 * Sets the four injected fields of an OnboardingFragment (event bus, context, device connection
 * manager and shared-preferences helper) from Provider instances held since construction. create
 * is a static factory that only forwards to the constructor. injectMembers pulls one value from
 * each provider per call, in field order, so each injection asks every provider again rather than
 * reusing values from an earlier call.
 */
package com.weltatia.mywheel.ui.onboarding;

import android.content.Context;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OnboardingFragment_MembersInjector implements MembersInjector<OnboardingFragment> {
  private final Provider<Bus> mBusProvider;

  private final Provider<Context> mContextProvider;

  private final Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider;

  private final Provider<SharedPrefUtils> mSharedPrefUtilsProvider;

  public OnboardingFragment_MembersInjector(Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<SharedPrefUtils> mSharedPrefUtilsProvider) {  
    // These checks are assert statements, so they run only when assertions are enabled; otherwise
    // a null provider is stored and only fails with a NullPointerException when injectMembers
    // calls get() on it.
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;  
    assert mContextProvider != null;
    this.mContextProvider = mContextProvider;  
    assert mSpDeviceConnectionManagerProvider != null;
    this.mSpDeviceConnectionManagerProvider = mSpDeviceConnectionManagerProvider;  
    assert mSharedPrefUtilsProvider != null;
    this.mSharedPrefUtilsProvider = mSharedPrefUtilsProvider;  
  }

  public static MembersInjector<OnboardingFragment> create(Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<SharedPrefUtils> mSharedPrefUtilsProvider) {  
      return new OnboardingFragment_MembersInjector(mBusProvider, mContextProvider, mSpDeviceConnectionManagerProvider, mSharedPrefUtilsProvider);
  }

  @Override
  public void injectMembers(OnboardingFragment instance) {  
    // Fails at once with an explicit message instead of letting the first field write throw a bare
    // NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mBus = mBusProvider.get();
    instance.mContext = mContextProvider.get();
    instance.mSpDeviceConnectionManager = mSpDeviceConnectionManagerProvider.get();
    instance.mSharedPrefUtils = mSharedPrefUtilsProvider.get();
  }
}
