/*
 * Fills the seven @Inject fields of RideScreenSummaryFragment from Dagger providers. The
 * constructor, or create, stores one provider per field. Each injectMembers call then asks every
 * provider for a value and assigns it to the matching public field. It has to run before anything
 * reads those fields, such as the bus registration in the fragment's onCreate.
 */
package com.weltatia.mywheel.ui;

import android.content.Context;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.bluetooth.SpDeviceCommunicationManager;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.data.trips.TripRecordManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RideScreenSummaryFragment_MembersInjector implements MembersInjector<RideScreenSummaryFragment> {
  private final Provider<TripRecordManager> mTripRecordManagerProvider;
  private final Provider<SpUserManager> mSpUserManagerProvider;
  private final Provider<SpDeviceCommunicationManager> mSpDeviceCommunicationManagerProvider;
  private final Provider<SharedPrefUtils> mSharedPrefUtilsProvider;
  private final Provider<Bus> mBusProvider;
  private final Provider<Context> mContextProvider;
  private final Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider;

  /**
   * The null checks are Java asserts, so they run only when assertions are enabled; otherwise a
   * null provider is accepted here and throws later, when get is called on it.
   */
  public RideScreenSummaryFragment_MembersInjector(Provider<TripRecordManager> mTripRecordManagerProvider, Provider<SpUserManager> mSpUserManagerProvider, Provider<SpDeviceCommunicationManager> mSpDeviceCommunicationManagerProvider, Provider<SharedPrefUtils> mSharedPrefUtilsProvider, Provider<Bus> mBusProvider, Provider<Context> mContextProvider, Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider) {  
    assert mTripRecordManagerProvider != null;
    this.mTripRecordManagerProvider = mTripRecordManagerProvider;
    assert mSpUserManagerProvider != null;
    this.mSpUserManagerProvider = mSpUserManagerProvider;
    assert mSpDeviceCommunicationManagerProvider != null;
    this.mSpDeviceCommunicationManagerProvider = mSpDeviceCommunicationManagerProvider;
    assert mSharedPrefUtilsProvider != null;
    this.mSharedPrefUtilsProvider = mSharedPrefUtilsProvider;
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;
    assert mContextProvider != null;
    this.mContextProvider = mContextProvider;
    assert mSpDeviceConnectionManagerProvider != null;
    this.mSpDeviceConnectionManagerProvider = mSpDeviceConnectionManagerProvider;
  }

  /**
   * Takes the providers in the same order as the constructor and simply forwards them to it.
   */
  public static MembersInjector<RideScreenSummaryFragment> create(Provider<TripRecordManager> mTripRecordManagerProvider, Provider<SpUserManager> mSpUserManagerProvider, Provider<SpDeviceCommunicationManager> mSpDeviceCommunicationManagerProvider, Provider<SharedPrefUtils> mSharedPrefUtilsProvider, Provider<Bus> mBusProvider, Provider<Context> mContextProvider, Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider) {  
      return new RideScreenSummaryFragment_MembersInjector(mTripRecordManagerProvider, mSpUserManagerProvider, mSpDeviceCommunicationManagerProvider, mSharedPrefUtilsProvider, mBusProvider, mContextProvider, mSpDeviceConnectionManagerProvider);
  }

  @Override
  @SuppressWarnings("cast")
  public void injectMembers(RideScreenSummaryFragment instance) {  
    // A null target throws NullPointerException before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Every call queries each provider afresh, so whether fragments share instances depends on how
    // the bindings are scoped in the component.
    instance.mTripRecordManager = mTripRecordManagerProvider.get();
    instance.mSpUserManager = mSpUserManagerProvider.get();
    instance.mSpDeviceCommunicationManager = mSpDeviceCommunicationManagerProvider.get();
    instance.mSharedPrefUtils = mSharedPrefUtilsProvider.get();
    instance.mBus = mBusProvider.get();
    // This Context is later overwritten in the fragment's onCreateView with the inflater's.
    instance.mContext = mContextProvider.get();
    instance.mSpDeviceConnectionManager = mSpDeviceConnectionManagerProvider.get();
  }
}
