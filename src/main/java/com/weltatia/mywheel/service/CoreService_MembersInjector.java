/*
 * Supplies a CoreService with its collaborators through Dagger's members-injection contract: one
 * Provider per dependency is handed to the constructor or to create and kept in a final field.
 * Each call to injectMembers then pulls a value from every provider and writes it straight into
 * the matching field of the given service. The static single-field methods apply the same
 * provider-to-field assignment one field at a time. Whether two injected services end up sharing
 * an object depends on how each provider is scoped, not on anything here.
 */
package com.weltatia.mywheel.service;

import android.content.Context;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.bluetooth.AutoConnector;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.data.DataStore;
import com.weltatia.mywheel.service.cloud.data.EventSyncer;
import com.weltatia.mywheel.service.cloud.data.PushTokenSyncer;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.data.WheelAccessRequestManager;
import com.weltatia.mywheel.service.cloud.data.WheelCertificateManager;
import com.weltatia.mywheel.service.cloud.data.WheelEventGenerator;
import com.weltatia.mywheel.service.cloud.data.WheelManager;
import com.weltatia.mywheel.service.cloud.data.trips.ServiceAlertManager;
import com.weltatia.mywheel.service.cloud.data.trips.TripRecordManager;
import com.weltatia.mywheel.service.cloud.data.trips.TripSyncer;
import com.weltatia.mywheel.service.cloud.thirdparty.InstabugMgr;
import com.weltatia.mywheel.service.phone.LocationMonitor;
import com.weltatia.mywheel.service.phone.WeeklyUpdateAlarmManager;
import com.weltatia.mywheel.service.phone.WheelBatteryNotifications;
import com.weltatia.mywheel.sharedui.progress.ProgressView;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CoreService_MembersInjector implements MembersInjector<CoreService> {
  /**
   * One provider per injectable CoreService field, in the same order used by the constructor,
   * create and injectMembers; adding a dependency means touching all four places plus the import
   * list.
   */
  private final Provider<Bus> mBusProvider;

  private final Provider<Context> mContextProvider;

  private final Provider<DataStore> mDataStoreProvider;

  private final Provider<WheelManager> mWheelManagerProvider;

  private final Provider<WeeklyUpdateAlarmManager> mWeeklyUpdateAlarmManagerProvider;

  private final Provider<WheelAccessRequestManager> mWheelAccessRequestManagerProvider;

  private final Provider<PushTokenSyncer> mPushTokenSyncerProvider;

  private final Provider<SpUserManager> mSpUserManagerProvider;

  private final Provider<SharedPrefUtils> mSharedPrefUtilsProvider;

  private final Provider<LocationMonitor> mLocationMonitorProvider;

  private final Provider<TripRecordManager> mTripRecordManagerProvider;

  private final Provider<AndroidApiClient> mAndroidApiClientProvider;

  private final Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider;

  private final Provider<WheelCertificateManager> mWheelCertificateManagerProvider;

  private final Provider<ProgressView> mProgressViewProvider;

  private final Provider<TripSyncer> mTripSyncerProvider;

  private final Provider<EventSyncer> mEventSyncerProvider;

  private final Provider<InstabugMgr> mInstabugMgrProvider;

  private final Provider<WheelEventGenerator> mWheelEventGeneratorProvider;

  private final Provider<ServiceAlertManager> mServiceAlertManagerProvider;

  private final Provider<WheelBatteryNotifications> mWheelBatteryNotificationsProvider;

  private final Provider<AutoConnector> mAutoConnectorProvider;

  private final Provider<ForegroundServiceManager> mForegroundServiceManagerProvider;

  /**
   * Parameter order is positional and must match create and the field order, because every
   * argument shares the type Provider and only the generic type tells them apart.
   */
  public CoreService_MembersInjector(
      Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<DataStore> mDataStoreProvider,
      Provider<WheelManager> mWheelManagerProvider,
      Provider<WeeklyUpdateAlarmManager> mWeeklyUpdateAlarmManagerProvider,
      Provider<WheelAccessRequestManager> mWheelAccessRequestManagerProvider,
      Provider<PushTokenSyncer> mPushTokenSyncerProvider,
      Provider<SpUserManager> mSpUserManagerProvider,
      Provider<SharedPrefUtils> mSharedPrefUtilsProvider,
      Provider<LocationMonitor> mLocationMonitorProvider,
      Provider<TripRecordManager> mTripRecordManagerProvider,
      Provider<AndroidApiClient> mAndroidApiClientProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<WheelCertificateManager> mWheelCertificateManagerProvider,
      Provider<ProgressView> mProgressViewProvider,
      Provider<TripSyncer> mTripSyncerProvider,
      Provider<EventSyncer> mEventSyncerProvider,
      Provider<InstabugMgr> mInstabugMgrProvider,
      Provider<WheelEventGenerator> mWheelEventGeneratorProvider,
      Provider<ServiceAlertManager> mServiceAlertManagerProvider,
      Provider<WheelBatteryNotifications> mWheelBatteryNotificationsProvider,
      Provider<AutoConnector> mAutoConnectorProvider,
      Provider<ForegroundServiceManager> mForegroundServiceManagerProvider) {
    // These asserts only run when the JVM has assertions enabled; without that, a null provider is
    // stored quietly and fails later in injectMembers with a NullPointerException on get().
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;
    assert mContextProvider != null;
    this.mContextProvider = mContextProvider;
    assert mDataStoreProvider != null;
    this.mDataStoreProvider = mDataStoreProvider;
    assert mWheelManagerProvider != null;
    this.mWheelManagerProvider = mWheelManagerProvider;
    assert mWeeklyUpdateAlarmManagerProvider != null;
    this.mWeeklyUpdateAlarmManagerProvider = mWeeklyUpdateAlarmManagerProvider;
    assert mWheelAccessRequestManagerProvider != null;
    this.mWheelAccessRequestManagerProvider = mWheelAccessRequestManagerProvider;
    assert mPushTokenSyncerProvider != null;
    this.mPushTokenSyncerProvider = mPushTokenSyncerProvider;
    assert mSpUserManagerProvider != null;
    this.mSpUserManagerProvider = mSpUserManagerProvider;
    assert mSharedPrefUtilsProvider != null;
    this.mSharedPrefUtilsProvider = mSharedPrefUtilsProvider;
    assert mLocationMonitorProvider != null;
    this.mLocationMonitorProvider = mLocationMonitorProvider;
    assert mTripRecordManagerProvider != null;
    this.mTripRecordManagerProvider = mTripRecordManagerProvider;
    assert mAndroidApiClientProvider != null;
    this.mAndroidApiClientProvider = mAndroidApiClientProvider;
    assert mSpDeviceConnectionManagerProvider != null;
    this.mSpDeviceConnectionManagerProvider = mSpDeviceConnectionManagerProvider;
    assert mWheelCertificateManagerProvider != null;
    this.mWheelCertificateManagerProvider = mWheelCertificateManagerProvider;
    assert mProgressViewProvider != null;
    this.mProgressViewProvider = mProgressViewProvider;
    assert mTripSyncerProvider != null;
    this.mTripSyncerProvider = mTripSyncerProvider;
    assert mEventSyncerProvider != null;
    this.mEventSyncerProvider = mEventSyncerProvider;
    assert mInstabugMgrProvider != null;
    this.mInstabugMgrProvider = mInstabugMgrProvider;
    assert mWheelEventGeneratorProvider != null;
    this.mWheelEventGeneratorProvider = mWheelEventGeneratorProvider;
    assert mServiceAlertManagerProvider != null;
    this.mServiceAlertManagerProvider = mServiceAlertManagerProvider;
    assert mWheelBatteryNotificationsProvider != null;
    this.mWheelBatteryNotificationsProvider = mWheelBatteryNotificationsProvider;
    assert mAutoConnectorProvider != null;
    this.mAutoConnectorProvider = mAutoConnectorProvider;
    assert mForegroundServiceManagerProvider != null;
    this.mForegroundServiceManagerProvider = mForegroundServiceManagerProvider;
  }

  /**
   * Static entry point that wraps the constructor and returns the result under the MembersInjector
   * interface, so callers depend only on that interface; it passes every provider through
   * unchanged and in the same order.
   */
  public static MembersInjector<CoreService> create(
      Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<DataStore> mDataStoreProvider,
      Provider<WheelManager> mWheelManagerProvider,
      Provider<WeeklyUpdateAlarmManager> mWeeklyUpdateAlarmManagerProvider,
      Provider<WheelAccessRequestManager> mWheelAccessRequestManagerProvider,
      Provider<PushTokenSyncer> mPushTokenSyncerProvider,
      Provider<SpUserManager> mSpUserManagerProvider,
      Provider<SharedPrefUtils> mSharedPrefUtilsProvider,
      Provider<LocationMonitor> mLocationMonitorProvider,
      Provider<TripRecordManager> mTripRecordManagerProvider,
      Provider<AndroidApiClient> mAndroidApiClientProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<WheelCertificateManager> mWheelCertificateManagerProvider,
      Provider<ProgressView> mProgressViewProvider,
      Provider<TripSyncer> mTripSyncerProvider,
      Provider<EventSyncer> mEventSyncerProvider,
      Provider<InstabugMgr> mInstabugMgrProvider,
      Provider<WheelEventGenerator> mWheelEventGeneratorProvider,
      Provider<ServiceAlertManager> mServiceAlertManagerProvider,
      Provider<WheelBatteryNotifications> mWheelBatteryNotificationsProvider,
      Provider<AutoConnector> mAutoConnectorProvider,
      Provider<ForegroundServiceManager> mForegroundServiceManagerProvider) {
    return new CoreService_MembersInjector(
        mBusProvider,
        mContextProvider,
        mDataStoreProvider,
        mWheelManagerProvider,
        mWeeklyUpdateAlarmManagerProvider,
        mWheelAccessRequestManagerProvider,
        mPushTokenSyncerProvider,
        mSpUserManagerProvider,
        mSharedPrefUtilsProvider,
        mLocationMonitorProvider,
        mTripRecordManagerProvider,
        mAndroidApiClientProvider,
        mSpDeviceConnectionManagerProvider,
        mWheelCertificateManagerProvider,
        mProgressViewProvider,
        mTripSyncerProvider,
        mEventSyncerProvider,
        mInstabugMgrProvider,
        mWheelEventGeneratorProvider,
        mServiceAlertManagerProvider,
        mWheelBatteryNotificationsProvider,
        mAutoConnectorProvider,
        mForegroundServiceManagerProvider);
  }

  /**
   * Providers are queried once per call, top to bottom, so any side effects of get() (such as
   * building a graph-scoped object for the first time) happen in this fixed order. The fields are
   * plain assignments, so injecting the same service twice overwrites every field with whatever
   * the providers return the second time.
   */
  @Override
  public void injectMembers(CoreService instance) {
    // Fails fast with an explicit message instead of letting the first field write throw an
    // anonymous NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assigns the target's fields directly, so CoreService must keep them non-private and in this
    // package for these writes to compile.
    instance.mBus = mBusProvider.get();
    instance.mContext = mContextProvider.get();
    instance.mDataStore = mDataStoreProvider.get();
    instance.mWheelManager = mWheelManagerProvider.get();
    instance.mWeeklyUpdateAlarmManager = mWeeklyUpdateAlarmManagerProvider.get();
    instance.mWheelAccessRequestManager = mWheelAccessRequestManagerProvider.get();
    instance.mPushTokenSyncer = mPushTokenSyncerProvider.get();
    instance.mSpUserManager = mSpUserManagerProvider.get();
    instance.mSharedPrefUtils = mSharedPrefUtilsProvider.get();
    instance.mLocationMonitor = mLocationMonitorProvider.get();
    instance.mTripRecordManager = mTripRecordManagerProvider.get();
    instance.mAndroidApiClient = mAndroidApiClientProvider.get();
    instance.mSpDeviceConnectionManager = mSpDeviceConnectionManagerProvider.get();
    instance.mWheelCertificateManager = mWheelCertificateManagerProvider.get();
    instance.mProgressView = mProgressViewProvider.get();
    instance.mTripSyncer = mTripSyncerProvider.get();
    instance.mEventSyncer = mEventSyncerProvider.get();
    instance.mInstabugMgr = mInstabugMgrProvider.get();
    instance.mWheelEventGenerator = mWheelEventGeneratorProvider.get();
    instance.mServiceAlertManager = mServiceAlertManagerProvider.get();
    instance.mWheelBatteryNotifications = mWheelBatteryNotificationsProvider.get();
    instance.mAutoConnector = mAutoConnectorProvider.get();
    instance.mForegroundServiceManager = mForegroundServiceManagerProvider.get();
  }

  /**
   * Sets only the trip syncer field; unlike injectMembers there is no null check, so a null
   * instance throws on the field write. Each call pulls a fresh value from the provider.
   */
  public static void injectMTripSyncer(CoreService instance,
      Provider<TripSyncer> mTripSyncerProvider) {
    instance.mTripSyncer = mTripSyncerProvider.get();
  }

  /**
   * Same single-field pattern for the event syncer: one get() call, one direct field write, no
   * guard against a null instance.
   */
  public static void injectMEventSyncer(CoreService instance,
      Provider<EventSyncer> mEventSyncerProvider) {
    instance.mEventSyncer = mEventSyncerProvider.get();
  }

  /**
   * Same single-field pattern for the InstabugMgr field; the provider is queried each time this is
   * called.
   */
  public static void injectMInstabugMgr(CoreService instance,
      Provider<InstabugMgr> mInstabugMgrProvider) {
    instance.mInstabugMgr = mInstabugMgrProvider.get();
  }

  /**
   * Same single-field pattern for the wheel event generator; nothing else on the instance is
   * touched.
   */
  public static void injectMWheelEventGenerator(CoreService instance,
      Provider<WheelEventGenerator> mWheelEventGeneratorProvider) {
    instance.mWheelEventGenerator = mWheelEventGeneratorProvider.get();
  }
}
