/*
 * Dagger members injector that fills the injected fields of an existing RideFragment from eleven
 * providers. The constructor and create() only store the providers. injectMembers rejects a null
 * fragment, then asks each provider for a value and assigns it to the matching field, replacing
 * whatever the field held. The context goes into mContext, which the code reaches through a
 * RootFragment cast, so that field belongs to the base class. Nothing is cached here, so each
 * injection fetches fresh values from every provider, and whether those are shared instances
 * depends on the providers passed in. This class must be given a constructed fragment, because it
 * only sets fields and creates nothing itself.
 */
package com.weltatia.mywheel.ui;

import android.content.Context;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider;
import com.weltatia.mywheel.service.bluetooth.WheelAuthManager;
import com.weltatia.mywheel.service.bluetooth.WheelFaultHandler;
import com.weltatia.mywheel.service.bluetooth.WheelHazardHandler;
import com.weltatia.mywheel.service.cloud.data.ModeSelector;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.trips.TripRecordManager;
import com.weltatia.mywheel.sharedui.common.RootFragment;
import com.weltatia.mywheel.sharedui.progress.ProgressView;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects fields rather than constructing, so the fragment must already exist when injectMembers
 * is called.
 */
public final class RideFragment_MembersInjector implements MembersInjector<RideFragment> {
  private final Provider<Bus> mBusProvider;
  private final Provider<Context> mContextProvider;
  private final Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider;
  private final Provider<ModeSelector> mModeSelectorProvider;
  private final Provider<WheelAuthManager> mWheelAuthManagerProvider;
  private final Provider<SharedPrefUtils> mSharedPrefUtilsProvider;
  private final Provider<ProgressView> mProgressViewProvider;
  private final Provider<TripRecordManager> mTripRecordManagerProvider;
  /**
   * Supplies an object of type SpDeviceManagerProvider, which is itself stored in the fragment
   * field of the same name.
   */
  private final Provider<SpDeviceManagerProvider> mSpDeviceManagerProvider;
  private final Provider<WheelFaultHandler> mWheelFaultHandlerProvider;
  private final Provider<WheelHazardHandler> mWheelHazardHandlerProvider;

  /**
   * Providers are stored only; no values are fetched until injectMembers runs. Without assertions
   * enabled, a null provider is kept and fails at injection time.
   */
  public RideFragment_MembersInjector(Provider<Bus> mBusProvider, Provider<Context> mContextProvider, Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider, Provider<ModeSelector> mModeSelectorProvider, Provider<WheelAuthManager> mWheelAuthManagerProvider, Provider<SharedPrefUtils> mSharedPrefUtilsProvider, Provider<ProgressView> mProgressViewProvider, Provider<TripRecordManager> mTripRecordManagerProvider, Provider<SpDeviceManagerProvider> mSpDeviceManagerProvider, Provider<WheelFaultHandler> mWheelFaultHandlerProvider, Provider<WheelHazardHandler> mWheelHazardHandlerProvider) {  
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;
    assert mContextProvider != null;
    this.mContextProvider = mContextProvider;
    assert mSpDeviceConnectionManagerProvider != null;
    this.mSpDeviceConnectionManagerProvider = mSpDeviceConnectionManagerProvider;
    assert mModeSelectorProvider != null;
    this.mModeSelectorProvider = mModeSelectorProvider;
    assert mWheelAuthManagerProvider != null;
    this.mWheelAuthManagerProvider = mWheelAuthManagerProvider;
    assert mSharedPrefUtilsProvider != null;
    this.mSharedPrefUtilsProvider = mSharedPrefUtilsProvider;
    assert mProgressViewProvider != null;
    this.mProgressViewProvider = mProgressViewProvider;
    assert mTripRecordManagerProvider != null;
    this.mTripRecordManagerProvider = mTripRecordManagerProvider;
    assert mSpDeviceManagerProvider != null;
    this.mSpDeviceManagerProvider = mSpDeviceManagerProvider;
    assert mWheelFaultHandlerProvider != null;
    this.mWheelFaultHandlerProvider = mWheelFaultHandlerProvider;
    assert mWheelHazardHandlerProvider != null;
    this.mWheelHazardHandlerProvider = mWheelHazardHandlerProvider;
  }

  /**
   * Static entry point equivalent to the constructor, returned under the MembersInjector
   * interface.
   */
  public static MembersInjector<RideFragment> create(Provider<Bus> mBusProvider, Provider<Context> mContextProvider, Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider, Provider<ModeSelector> mModeSelectorProvider, Provider<WheelAuthManager> mWheelAuthManagerProvider, Provider<SharedPrefUtils> mSharedPrefUtilsProvider, Provider<ProgressView> mProgressViewProvider, Provider<TripRecordManager> mTripRecordManagerProvider, Provider<SpDeviceManagerProvider> mSpDeviceManagerProvider, Provider<WheelFaultHandler> mWheelFaultHandlerProvider, Provider<WheelHazardHandler> mWheelHazardHandlerProvider) {  
    return new RideFragment_MembersInjector(mBusProvider, mContextProvider, mSpDeviceConnectionManagerProvider, mModeSelectorProvider, mWheelAuthManagerProvider, mSharedPrefUtilsProvider, mProgressViewProvider, mTripRecordManagerProvider, mSpDeviceManagerProvider, mWheelFaultHandlerProvider, mWheelHazardHandlerProvider);
  }

  /**
   * Calling this again on the same fragment overwrites every field with newly fetched values.
   */
  @Override
  public void injectMembers(RideFragment instance) {
    // Fails fast with a clear message instead of on the first field assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }  
    // Fields are set in a fixed order starting with the bus; the following line sets mContext
    // through a RootFragment cast because that field is declared on the base class.
    instance.mBus = mBusProvider.get();
    ((RootFragment)instance).mContext = mContextProvider.get();
    instance.mSpDeviceConnectionManager = mSpDeviceConnectionManagerProvider.get();
    instance.mModeSelector = mModeSelectorProvider.get();
    instance.mWheelAuthManager = mWheelAuthManagerProvider.get();
    instance.mSharedPrefUtils = mSharedPrefUtilsProvider.get();
    instance.mProgressView = mProgressViewProvider.get();
    instance.mTripRecordManager = mTripRecordManagerProvider.get();
    // The fetched value is stored once here, so the fragment keeps this instance until the next
    // injection.
    instance.mSpDeviceManagerProvider = mSpDeviceManagerProvider.get();
    instance.mWheelFaultHandler = mWheelFaultHandlerProvider.get();
    instance.mWheelHazardHandler = mWheelHazardHandlerProvider.get();
  }
}
