/*
 * Sets SplashActivity's injected fields from four Dagger providers: the bus, the user consent
 * dialog handler, the app data updater and the shared preferences helper. The constructor, or
 * create, stores the providers. Each injectMembers call fetches one value from each provider and
 * writes it straight to the activity's fields. SplashActivity.onCreate depends on this happening
 * before onResume reads mSharedPrefUtils.
 */
package com.weltatia.mywheel.ui;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.SpAppDataUpdater;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<Bus> mBusProvider;
  private final Provider<UserConsentDialogHandler> mUserConsentDialogHandlerProvider;
  private final Provider<SpAppDataUpdater> mSpAppDataUpdaterProvider;
  private final Provider<SharedPrefUtils> mSharedPrefUtilsProvider;

  /**
   * The non-null checks are asserts, so they run only when assertions are enabled.
   */
  public SplashActivity_MembersInjector(Provider<Bus> mBusProvider, Provider<UserConsentDialogHandler> mUserConsentDialogHandlerProvider, Provider<SpAppDataUpdater> mSpAppDataUpdaterProvider, Provider<SharedPrefUtils> mSharedPrefUtilsProvider) {  
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;
    assert mUserConsentDialogHandlerProvider != null;
    this.mUserConsentDialogHandlerProvider = mUserConsentDialogHandlerProvider;
    assert mSpAppDataUpdaterProvider != null;
    this.mSpAppDataUpdaterProvider = mSpAppDataUpdaterProvider;
    assert mSharedPrefUtilsProvider != null;
    this.mSharedPrefUtilsProvider = mSharedPrefUtilsProvider;
  }

  public static MembersInjector<SplashActivity> create(Provider<Bus> mBusProvider, Provider<UserConsentDialogHandler> mUserConsentDialogHandlerProvider, Provider<SpAppDataUpdater> mSpAppDataUpdaterProvider, Provider<SharedPrefUtils> mSharedPrefUtilsProvider) {  
      return new SplashActivity_MembersInjector(mBusProvider, mUserConsentDialogHandlerProvider, mSpAppDataUpdaterProvider, mSharedPrefUtilsProvider);
  }

  @Override
  @SuppressWarnings("cast")
  public void injectMembers(SplashActivity instance) {  
    // Throws before touching any provider if given a null activity.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mBus = mBusProvider.get();
    instance.mUserConsentDialogHandler = mUserConsentDialogHandlerProvider.get();
    instance.mSpAppDataUpdater = mSpAppDataUpdaterProvider.get();
    instance.mSharedPrefUtils = mSharedPrefUtilsProvider.get();
  }
}
