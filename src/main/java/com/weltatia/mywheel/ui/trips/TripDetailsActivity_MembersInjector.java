/*
 * Performs field injection for TripDetailsActivity: it holds one javax.inject Provider for each of
 * 26 dependencies and, in injectMembers, asks each Provider for a value and writes it straight
 * into the matching field of the activity or one of its superclasses. The constructor, or the
 * create factory that wraps it, fixes the Providers once; injectMembers can then run any number of
 * times, on any instance, and queries the Providers afresh on each call. Two fields are hidden by
 * same-named fields lower in the hierarchy, so those writes go through casts to the declaring
 * class, and SharedPrefUtils is written once per level.
 */
package com.weltatia.mywheel.ui.trips;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.SpAppDataUpdater;
import com.weltatia.mywheel.service.UriHandler;
import com.weltatia.mywheel.service.bluetooth.AutoConnector;
import com.weltatia.mywheel.service.bluetooth.DeviceInfoServiceCollector;
import com.weltatia.mywheel.service.bluetooth.FirmwareUpdater;
import com.weltatia.mywheel.service.bluetooth.SpDeviceCommunicationManager;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider;
import com.weltatia.mywheel.service.bluetooth.WheelAuthManager;
import com.weltatia.mywheel.service.bluetooth.WheelFaultHandler;
import com.weltatia.mywheel.service.bluetooth.WheelHazardHandler;
import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.data.WheelAccessRequestManager;
import com.weltatia.mywheel.service.cloud.data.WheelManager;
import com.weltatia.mywheel.service.cloud.data.trips.TripRecordManager;
import com.weltatia.mywheel.sharedui.common.BadgeManager;
import com.weltatia.mywheel.sharedui.common.RootActivity;
import com.weltatia.mywheel.sharedui.progress.ProgressView;
import com.weltatia.mywheel.ui.PopupHandler;
import com.weltatia.mywheel.ui.PopupWheelAccess;
import com.weltatia.mywheel.ui.PopupWheelRegistration;
import com.weltatia.mywheel.ui.UserConsentDialogHandler;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TripDetailsActivity_MembersInjector implements MembersInjector<TripDetailsActivity> {
  /**
   * Feeds CoreServiceActivity's mBus through a cast in injectMembers: TripDetailsActivity declares
   * its own mBus, which hides the inherited field, so an uncast assignment would land on the
   * subclass field; that subclass field is left as it is.
   */
  private final Provider<Bus> mBusProvider;

  /**
   * Each Provider field is set once in the constructor and queried again on every injectMembers
   * call; whether get hands back the same object or a new one depends on how the binding is scoped
   * in the component.
   */
  private final Provider<UserConsentDialogHandler> mUserConsentDialogHandlerProvider;

  private final Provider<UriHandler> mUriHandlerProvider;

  private final Provider<SpUserManager> mSpUserManagerProvider;

  private final Provider<WheelAccessRequestManager> mWheelAccessRequestManagerProvider;

  private final Provider<WheelManager> mWheelManagerProvider;

  private final Provider<WheelAuthManager> mWheelAuthManagerProvider;

  private final Provider<AndroidApiClient> mAndroidApiClientProvider;

  private final Provider<FirmwareUpdater> mFirmwareUpdaterProvider;

  private final Provider<SpAppDataUpdater> mSpAppDataUpdaterProvider;

  private final Provider<TripRecordManager> mTripRecordManagerProvider;

  /**
   * Its value goes to the activity field named mSpDeviceManagerProvider, which receives the result
   * of get, an SpDeviceManagerProvider object, not this Provider wrapper.
   */
  private final Provider<SpDeviceManagerProvider> mSpDeviceManagerProvider;

  private final Provider<WheelFaultHandler> mWheelFaultHandlerProvider;

  private final Provider<WheelHazardHandler> mWheelHazardHandlerProvider;

  private final Provider<PopupHandler> mPopupHandlerProvider;

  private final Provider<PopupWheelAccess> mPopupWheelAccessProvider;

  /**
   * Typed PopupWheelRegistration; it fills the activity's mPopupRegistration field.
   */
  private final Provider<PopupWheelRegistration> mPopupRegistrationProvider;

  /**
   * Typed to the support-library FragmentManager, not the framework one.
   */
  private final Provider<FragmentManager> mFragmentManagerProvider;

  /**
   * Supplies mContext, which TripDetailsActivity uses to open the SP_PREFS preferences when its
   * mSharedPrefUtils is still null.
   */
  private final Provider<Context> mContextProvider;

  private final Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider;

  private final Provider<SpDeviceCommunicationManager> mSpDeviceCommunicationManagerProvider;

  private final Provider<DeviceInfoServiceCollector> mDeviceInfoServiceCollectorProvider;

  /**
   * The only Provider read twice per injection: for RootActivity's mSharedPrefUtils and for the
   * same-named field TripDetailsActivity declares, which hides it.
   */
  private final Provider<SharedPrefUtils> mSharedPrefUtilsProvider;

  private final Provider<BadgeManager> mBadgeManagerProvider;

  private final Provider<ProgressView> mProgressViewProvider;

  private final Provider<AutoConnector> mAutoConnectorProvider;

  /**
   * Parameter order must match the field list and the call in create; since all 26 Provider types
   * differ, a misplaced argument fails to compile rather than binding the wrong dependency.
   */
  public TripDetailsActivity_MembersInjector(
      Provider<Bus> mBusProvider,
      Provider<UserConsentDialogHandler> mUserConsentDialogHandlerProvider,
      Provider<UriHandler> mUriHandlerProvider,
      Provider<SpUserManager> mSpUserManagerProvider,
      Provider<WheelAccessRequestManager> mWheelAccessRequestManagerProvider,
      Provider<WheelManager> mWheelManagerProvider,
      Provider<WheelAuthManager> mWheelAuthManagerProvider,
      Provider<AndroidApiClient> mAndroidApiClientProvider,
      Provider<FirmwareUpdater> mFirmwareUpdaterProvider,
      Provider<SpAppDataUpdater> mSpAppDataUpdaterProvider,
      Provider<TripRecordManager> mTripRecordManagerProvider,
      Provider<SpDeviceManagerProvider> mSpDeviceManagerProvider,
      Provider<WheelFaultHandler> mWheelFaultHandlerProvider,
      Provider<WheelHazardHandler> mWheelHazardHandlerProvider,
      Provider<PopupHandler> mPopupHandlerProvider,
      Provider<PopupWheelAccess> mPopupWheelAccessProvider,
      Provider<PopupWheelRegistration> mPopupRegistrationProvider,
      Provider<FragmentManager> mFragmentManagerProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<SpDeviceCommunicationManager> mSpDeviceCommunicationManagerProvider,
      Provider<DeviceInfoServiceCollector> mDeviceInfoServiceCollectorProvider,
      Provider<SharedPrefUtils> mSharedPrefUtilsProvider,
      Provider<BadgeManager> mBadgeManagerProvider,
      Provider<ProgressView> mProgressViewProvider,
      Provider<AutoConnector> mAutoConnectorProvider) {
    // These assert checks run only when Java assertions are enabled; otherwise a null Provider is
    // stored and surfaces as a NullPointerException at its first get in injectMembers.
    assert mBusProvider != null;
    // Stored in final fields, so a constructed injector never changes which Providers it reads.
    this.mBusProvider = mBusProvider;
    assert mUserConsentDialogHandlerProvider != null;
    this.mUserConsentDialogHandlerProvider = mUserConsentDialogHandlerProvider;
    assert mUriHandlerProvider != null;
    this.mUriHandlerProvider = mUriHandlerProvider;
    assert mSpUserManagerProvider != null;
    this.mSpUserManagerProvider = mSpUserManagerProvider;
    assert mWheelAccessRequestManagerProvider != null;
    this.mWheelAccessRequestManagerProvider = mWheelAccessRequestManagerProvider;
    assert mWheelManagerProvider != null;
    this.mWheelManagerProvider = mWheelManagerProvider;
    assert mWheelAuthManagerProvider != null;
    this.mWheelAuthManagerProvider = mWheelAuthManagerProvider;
    assert mAndroidApiClientProvider != null;
    this.mAndroidApiClientProvider = mAndroidApiClientProvider;
    assert mFirmwareUpdaterProvider != null;
    this.mFirmwareUpdaterProvider = mFirmwareUpdaterProvider;
    assert mSpAppDataUpdaterProvider != null;
    this.mSpAppDataUpdaterProvider = mSpAppDataUpdaterProvider;
    assert mTripRecordManagerProvider != null;
    this.mTripRecordManagerProvider = mTripRecordManagerProvider;
    assert mSpDeviceManagerProvider != null;
    this.mSpDeviceManagerProvider = mSpDeviceManagerProvider;
    assert mWheelFaultHandlerProvider != null;
    this.mWheelFaultHandlerProvider = mWheelFaultHandlerProvider;
    assert mWheelHazardHandlerProvider != null;
    this.mWheelHazardHandlerProvider = mWheelHazardHandlerProvider;
    assert mPopupHandlerProvider != null;
    this.mPopupHandlerProvider = mPopupHandlerProvider;
    assert mPopupWheelAccessProvider != null;
    this.mPopupWheelAccessProvider = mPopupWheelAccessProvider;
    assert mPopupRegistrationProvider != null;
    this.mPopupRegistrationProvider = mPopupRegistrationProvider;
    assert mFragmentManagerProvider != null;
    this.mFragmentManagerProvider = mFragmentManagerProvider;
    assert mContextProvider != null;
    this.mContextProvider = mContextProvider;
    assert mSpDeviceConnectionManagerProvider != null;
    this.mSpDeviceConnectionManagerProvider = mSpDeviceConnectionManagerProvider;
    assert mSpDeviceCommunicationManagerProvider != null;
    this.mSpDeviceCommunicationManagerProvider = mSpDeviceCommunicationManagerProvider;
    assert mDeviceInfoServiceCollectorProvider != null;
    this.mDeviceInfoServiceCollectorProvider = mDeviceInfoServiceCollectorProvider;
    assert mSharedPrefUtilsProvider != null;
    this.mSharedPrefUtilsProvider = mSharedPrefUtilsProvider;
    assert mBadgeManagerProvider != null;
    this.mBadgeManagerProvider = mBadgeManagerProvider;
    assert mProgressViewProvider != null;
    this.mProgressViewProvider = mProgressViewProvider;
    assert mAutoConnectorProvider != null;
    this.mAutoConnectorProvider = mAutoConnectorProvider;
  }

  /**
   * Static factory returning the MembersInjector interface type; it passes its 26 Providers to the
   * constructor unchanged and in the same order.
   */
  public static MembersInjector<TripDetailsActivity> create(
      Provider<Bus> mBusProvider,
      Provider<UserConsentDialogHandler> mUserConsentDialogHandlerProvider,
      Provider<UriHandler> mUriHandlerProvider,
      Provider<SpUserManager> mSpUserManagerProvider,
      Provider<WheelAccessRequestManager> mWheelAccessRequestManagerProvider,
      Provider<WheelManager> mWheelManagerProvider,
      Provider<WheelAuthManager> mWheelAuthManagerProvider,
      Provider<AndroidApiClient> mAndroidApiClientProvider,
      Provider<FirmwareUpdater> mFirmwareUpdaterProvider,
      Provider<SpAppDataUpdater> mSpAppDataUpdaterProvider,
      Provider<TripRecordManager> mTripRecordManagerProvider,
      Provider<SpDeviceManagerProvider> mSpDeviceManagerProvider,
      Provider<WheelFaultHandler> mWheelFaultHandlerProvider,
      Provider<WheelHazardHandler> mWheelHazardHandlerProvider,
      Provider<PopupHandler> mPopupHandlerProvider,
      Provider<PopupWheelAccess> mPopupWheelAccessProvider,
      Provider<PopupWheelRegistration> mPopupRegistrationProvider,
      Provider<FragmentManager> mFragmentManagerProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<SpDeviceCommunicationManager> mSpDeviceCommunicationManagerProvider,
      Provider<DeviceInfoServiceCollector> mDeviceInfoServiceCollectorProvider,
      Provider<SharedPrefUtils> mSharedPrefUtilsProvider,
      Provider<BadgeManager> mBadgeManagerProvider,
      Provider<ProgressView> mProgressViewProvider,
      Provider<AutoConnector> mAutoConnectorProvider) {  
      // Builds a new injector on every call with nothing cached, so two create calls yield two
      // independent injectors that share the same Provider objects.
      return new TripDetailsActivity_MembersInjector(
          mBusProvider, 
          mUserConsentDialogHandlerProvider, 
          mUriHandlerProvider, 
          mSpUserManagerProvider, 
          mWheelAccessRequestManagerProvider, 
          mWheelManagerProvider, 
          mWheelAuthManagerProvider, 
          mAndroidApiClientProvider, 
          mFirmwareUpdaterProvider, 
          mSpAppDataUpdaterProvider, 
          mTripRecordManagerProvider, 
          mSpDeviceManagerProvider, 
          mWheelFaultHandlerProvider, 
          mWheelHazardHandlerProvider, 
          mPopupHandlerProvider, 
          mPopupWheelAccessProvider, 
          mPopupRegistrationProvider, 
          mFragmentManagerProvider, 
          mContextProvider, 
          mSpDeviceConnectionManagerProvider, 
          mSpDeviceCommunicationManagerProvider, 
          mDeviceInfoServiceCollectorProvider, 
          mSharedPrefUtilsProvider, 
          mBadgeManagerProvider, 
          mProgressViewProvider, 
          mAutoConnectorProvider);
  }

  /**
   * Assignments run in the order written, one get per field; a Provider that throws stops
   * injection midway, leaving earlier fields set and later ones untouched.
   */
  @Override
  public void injectMembers(TripDetailsActivity instance) {
    // Fails before any Provider is queried, so a null instance triggers no get calls at all.
    if (instance == null) {
      // Callers see a plain NullPointerException with this fixed message.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    ((CoreServiceActivity) instance).mBus = mBusProvider.get();
    // Uncast writes go through the TripDetailsActivity reference, and Java resolves each name to
    // the nearest declaration visible from that class, which is why only the two hidden fields
    // need casts.
    instance.mUserConsentDialogHandler = mUserConsentDialogHandlerProvider.get();
    instance.mUriHandler = mUriHandlerProvider.get();
    instance.mSpUserManager = mSpUserManagerProvider.get();
    instance.mWheelAccessRequestManager = mWheelAccessRequestManagerProvider.get();
    instance.mWheelManager = mWheelManagerProvider.get();
    instance.mWheelAuthManager = mWheelAuthManagerProvider.get();
    instance.mAndroidApiClient = mAndroidApiClientProvider.get();
    instance.mFirmwareUpdater = mFirmwareUpdaterProvider.get();
    instance.mSpAppDataUpdater = mSpAppDataUpdaterProvider.get();
    instance.mTripRecordManager = mTripRecordManagerProvider.get();
    instance.mSpDeviceManagerProvider = mSpDeviceManagerProvider.get();
    instance.mWheelFaultHandler = mWheelFaultHandlerProvider.get();
    instance.mWheelHazardHandler = mWheelHazardHandlerProvider.get();
    instance.mPopupHandler = mPopupHandlerProvider.get();
    instance.mPopupWheelAccess = mPopupWheelAccessProvider.get();
    instance.mPopupRegistration = mPopupRegistrationProvider.get();
    instance.mFragmentManager = mFragmentManagerProvider.get();
    instance.mContext = mContextProvider.get();
    instance.mSpDeviceConnectionManager = mSpDeviceConnectionManagerProvider.get();
    instance.mSpDeviceCommunicationManager = mSpDeviceCommunicationManagerProvider.get();
    // Every target field must stay accessible from this package, since it is written directly
    // rather than through a setter; making one private breaks compilation of this injector.
    instance.mDeviceInfoServiceCollector = mDeviceInfoServiceCollectorProvider.get();
    ((RootActivity) instance).mSharedPrefUtils = mSharedPrefUtilsProvider.get();
    instance.mBadgeManager = mBadgeManagerProvider.get();
    instance.mProgressView = mProgressViewProvider.get();
    instance.mAutoConnector = mAutoConnectorProvider.get();
    // A second, separate get on the SharedPrefUtils Provider for the subclass's own field; if that
    // binding is unscoped, this field and RootActivity's one can hold different instances.
    instance.mSharedPrefUtils = mSharedPrefUtilsProvider.get();
  }
}
