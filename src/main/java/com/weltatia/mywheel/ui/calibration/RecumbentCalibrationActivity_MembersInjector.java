/*
 * Fills a RecumbentCalibrationActivity's injected fields from Dagger providers. The providers are
 * supplied to the constructor or to create and kept one per dependency. Each call to injectMembers
 * asks every provider for a value and assigns it to the matching field. That includes fields
 * declared on CoreServiceActivity, such as the consent dialog handler.
 */
package com.weltatia.mywheel.ui.calibration;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.bluetooth.SpDeviceCommunicationManager;
import com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider;
import com.weltatia.mywheel.sharedui.progress.ProgressView;
import com.weltatia.mywheel.ui.UserConsentDialogHandler;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RecumbentCalibrationActivity_MembersInjector implements MembersInjector<RecumbentCalibrationActivity> {
  private final Provider<Bus> mBusProvider;
  private final Provider<UserConsentDialogHandler> mUserConsentDialogHandlerProvider;
  private final Provider<SpDeviceManagerProvider> mSpDeviceManagerProvider;
  private final Provider<SpDeviceCommunicationManager> mSpDeviceCommunicationManagerProvider;
  private final Provider<ProgressView> mProgressViewProvider;

  public RecumbentCalibrationActivity_MembersInjector(Provider<Bus> mBusProvider, Provider<UserConsentDialogHandler> mUserConsentDialogHandlerProvider, Provider<SpDeviceManagerProvider> mSpDeviceManagerProvider, Provider<SpDeviceCommunicationManager> mSpDeviceCommunicationManagerProvider, Provider<ProgressView> mProgressViewProvider) {  
    // These asserts run only when the JVM has assertions enabled. Otherwise a null provider is
    // stored and fails later, at injection time.
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;  
    assert mUserConsentDialogHandlerProvider != null;
    this.mUserConsentDialogHandlerProvider = mUserConsentDialogHandlerProvider;  
    assert mSpDeviceManagerProvider != null;
    this.mSpDeviceManagerProvider = mSpDeviceManagerProvider;  
    assert mSpDeviceCommunicationManagerProvider != null;
    this.mSpDeviceCommunicationManagerProvider = mSpDeviceCommunicationManagerProvider;  
    assert mProgressViewProvider != null;
    this.mProgressViewProvider = mProgressViewProvider;
  }

  public static MembersInjector<RecumbentCalibrationActivity> create(Provider<Bus> mBusProvider, Provider<UserConsentDialogHandler> mUserConsentDialogHandlerProvider, Provider<SpDeviceManagerProvider> mSpDeviceManagerProvider, Provider<SpDeviceCommunicationManager> mSpDeviceCommunicationManagerProvider, Provider<ProgressView> mProgressViewProvider) {  
      return new RecumbentCalibrationActivity_MembersInjector(mBusProvider, mUserConsentDialogHandlerProvider, mSpDeviceManagerProvider, mSpDeviceCommunicationManagerProvider, mProgressViewProvider);
  }

  @Override
  public void injectMembers(RecumbentCalibrationActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    ((CoreServiceActivity) instance).mBus = mBusProvider.get(); 
    instance.mUserConsentDialogHandler = mUserConsentDialogHandlerProvider.get(); 
    instance.mBus = mBusProvider.get(); 
    instance.mSpDeviceManagerProvider = mSpDeviceManagerProvider.get(); 
    instance.mSpDeviceCommunicationManager = mSpDeviceCommunicationManagerProvider.get(); 
    instance.mProgressView = mProgressViewProvider.get(); 
  }

}
