/*
 * Fills the injected fields of a ProfileWheelFragment, including the inherited mBus and mContext,
 * from ten Dagger providers. The providers are passed once to the constructor or to create and
 * kept in final fields. injectMembers then takes a value from each provider and writes it into the
 * fragment. Two providers are read twice, because their fields exist both in a superclass and in
 * ProfileWheelFragment itself.
 */
package com.weltatia.mywheel.ui.settings;

import android.content.Context;

import com.weltatia.mywheel.service.bluetooth.AutoConnector;
import com.weltatia.mywheel.service.bluetooth.DeviceInfoServiceCollector;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.data.WheelAccessRequestManager;
import com.weltatia.mywheel.service.cloud.data.WheelManager;
import com.weltatia.mywheel.sharedui.common.BadgeManager;
import com.weltatia.mywheel.sharedui.common.RootFragment;
import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileWheelFragment_MembersInjector
    implements MembersInjector<ProfileWheelFragment> {
  private final Provider<Bus> mBusProvider;
  private final Provider<Context> mContextProvider;
  private final Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider;
  private final Provider<SpUserManager> mSpUserManagerProvider;
  /**
   * Supplies the fragment's mSpDeviceManagerProvider field, whose type is SpDeviceManagerProvider.
   */
  private final Provider<SpDeviceManagerProvider> mSpDeviceManagerProvider;
  private final Provider<WheelAccessRequestManager> mWheelAccessRequestManagerProvider;
  private final Provider<WheelManager> mWheelManagerProvider;
  private final Provider<AutoConnector> mAutoConnectorProvider;
  private final Provider<DeviceInfoServiceCollector> mDeviceInfoServiceCollectorProvider;
  private final Provider<BadgeManager> mBadgeManagerProvider;

  public ProfileWheelFragment_MembersInjector(
      Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<SpUserManager> mSpUserManagerProvider,
      Provider<SpDeviceManagerProvider> mSpDeviceManagerProvider,
      Provider<WheelAccessRequestManager> mWheelAccessRequestManagerProvider,
      Provider<WheelManager> mWheelManagerProvider,
      Provider<AutoConnector> mAutoConnectorProvider,
      Provider<DeviceInfoServiceCollector> mDeviceInfoServiceCollectorProvider,
      Provider<BadgeManager> mBadgeManagerProvider) {  
    // These asserts run only with JVM assertions enabled; otherwise a null provider fails later
    // inside injectMembers.
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;  
    assert mContextProvider != null;
    this.mContextProvider = mContextProvider;  
    assert mSpDeviceConnectionManagerProvider != null;
    this.mSpDeviceConnectionManagerProvider = mSpDeviceConnectionManagerProvider;  
    assert mSpUserManagerProvider != null;
    this.mSpUserManagerProvider = mSpUserManagerProvider;  
    assert mSpDeviceManagerProvider != null;
    this.mSpDeviceManagerProvider = mSpDeviceManagerProvider;  
    assert mWheelAccessRequestManagerProvider != null;
    this.mWheelAccessRequestManagerProvider = mWheelAccessRequestManagerProvider;  
    assert mWheelManagerProvider != null;
    this.mWheelManagerProvider = mWheelManagerProvider;  
    assert mAutoConnectorProvider != null;
    this.mAutoConnectorProvider = mAutoConnectorProvider;  
    assert mDeviceInfoServiceCollectorProvider != null;
    this.mDeviceInfoServiceCollectorProvider = mDeviceInfoServiceCollectorProvider;  
    assert mBadgeManagerProvider != null;
    this.mBadgeManagerProvider = mBadgeManagerProvider;
  }

  /**
   * Forwards all ten providers, in the same order, to the constructor.
   */
  public static MembersInjector<ProfileWheelFragment> create(
      Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<SpUserManager> mSpUserManagerProvider,
      Provider<SpDeviceManagerProvider> mSpDeviceManagerProvider,
      Provider<WheelAccessRequestManager> mWheelAccessRequestManagerProvider,
      Provider<WheelManager> mWheelManagerProvider,
      Provider<AutoConnector> mAutoConnectorProvider,
      Provider<DeviceInfoServiceCollector> mDeviceInfoServiceCollectorProvider,
      Provider<BadgeManager> mBadgeManagerProvider) {
    return new ProfileWheelFragment_MembersInjector(
        mBusProvider,
        mContextProvider,
        mSpDeviceConnectionManagerProvider,
        mSpUserManagerProvider,
        mSpDeviceManagerProvider,
        mWheelAccessRequestManagerProvider,
        mWheelManagerProvider,
        mAutoConnectorProvider,
        mDeviceInfoServiceCollectorProvider,
        mBadgeManagerProvider);
  }

  @Override
  public void injectMembers(ProfileWheelFragment instance) {
    // A null fragment is rejected with a clear message before any provider is read.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields inherited from superclasses are written first, then those declared on
    // ProfileWheelFragment.
    instance.mBus = mBusProvider.get();
    instance.mContext = mContextProvider.get();
    ((RootFragment) instance).mSpDeviceConnectionManager = mSpDeviceConnectionManagerProvider.get();
    ((ProfileRootFragment) instance).mSpUserManager = mSpUserManagerProvider.get();
    instance.mSpDeviceManagerProvider = mSpDeviceManagerProvider.get();
    instance.mWheelAccessRequestManager = mWheelAccessRequestManagerProvider.get();
    instance.mWheelManager = mWheelManagerProvider.get();
    instance.mAutoConnector = mAutoConnectorProvider.get();
    // Because instance is typed ProfileWheelFragment, these two writes go to the fields declared
    // there. Those fields hide the same-named ones in ProfileRootFragment and RootFragment that
    // the casts above fill. So each of these two providers is asked twice, and whether both fields
    // get the same object depends on the provider.
    instance.mSpUserManager = mSpUserManagerProvider.get();
    instance.mSpDeviceConnectionManager = mSpDeviceConnectionManagerProvider.get();
    instance.mDeviceInfoServiceCollector = mDeviceInfoServiceCollectorProvider.get();
    instance.mBadgeManager = mBadgeManagerProvider.get();
  }

}
