/*
 * Fills the injectable fields of a SettingsWheelDiagnostics from six providers captured at
 * construction, following Dagger's MembersInjector contract. The static create method only
 * forwards to the constructor. injectMembers is called on an already built fragment, and it calls
 * get on each provider and stores the result in the matching field. The bus provider is read
 * twice, once for the field seen through RootFragment and once for the field seen through the
 * subclass type.
 */
package com.weltatia.mywheel.ui.settings;

import android.content.Context;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.cloud.data.EventSyncer;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.sharedui.common.RootFragment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsWheelDiagnostics_MembersInjector implements MembersInjector<SettingsWheelDiagnostics> {
  private final Provider<Bus> mBusProvider;
  private final Provider<Context> mContextProvider;
  private final Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider;
  private final Provider<SpUserManager> mSpUserManagerProvider;
  private final Provider<EventSyncer> mEventSyncerProvider;
  private final Provider<SharedPrefUtils> mSharedPrefUtilsProvider;

  public SettingsWheelDiagnostics_MembersInjector(
      Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<SpUserManager> mSpUserManagerProvider,
      Provider<EventSyncer> mEventSyncerProvider,
      Provider<SharedPrefUtils> mSharedPrefUtilsProvider) {
    // These asserts run only when assertions are enabled, which they usually are not on Android.
    // Otherwise a null provider is stored silently and only fails later, at the get call inside
    // injectMembers.
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;
    assert mContextProvider != null;
    this.mContextProvider = mContextProvider;
    assert mSpDeviceConnectionManagerProvider != null;
    this.mSpDeviceConnectionManagerProvider = mSpDeviceConnectionManagerProvider;
    assert mSpUserManagerProvider != null;
    this.mSpUserManagerProvider = mSpUserManagerProvider;
    assert mEventSyncerProvider != null;
    this.mEventSyncerProvider = mEventSyncerProvider;
    assert mSharedPrefUtilsProvider != null;
    this.mSharedPrefUtilsProvider = mSharedPrefUtilsProvider;
  }

  /**
   * Static factory that takes the same six providers in the same order as the constructor and does
   * nothing beyond building the injector.
   */
  public static MembersInjector<SettingsWheelDiagnostics> create(
      Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<SpUserManager> mSpUserManagerProvider,
      Provider<EventSyncer> mEventSyncerProvider,
      Provider<SharedPrefUtils> mSharedPrefUtilsProvider) {
    return new SettingsWheelDiagnostics_MembersInjector(mBusProvider, mContextProvider, mSpDeviceConnectionManagerProvider, mSpUserManagerProvider, mEventSyncerProvider, mSharedPrefUtilsProvider);
  }

  @Override
  public void injectMembers(SettingsWheelDiagnostics instance) {
    // A null target is rejected before any provider is touched, so no get call happens for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    ((RootFragment) instance).mBus = mBusProvider.get();
    instance.mContext = mContextProvider.get();
    instance.mSpDeviceConnectionManager = mSpDeviceConnectionManagerProvider.get();
    instance.mSpUserManager = mSpUserManagerProvider.get();
    // mBus is written a second time here through the SettingsWheelDiagnostics type, after the
    // RootFragment-typed write above. If the subclass declares its own mBus, the two writes reach
    // different fields, and each one gets its own get call.
    instance.mBus = mBusProvider.get();
    instance.mEventSyncer = mEventSyncerProvider.get();
    instance.mSharedPrefUtils = mSharedPrefUtilsProvider.get();
  }
}
