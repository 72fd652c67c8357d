/*
 * Fills the injectable fields of a SettingsWheelAccessFragment from six providers. The constructor
 * and create only keep the providers. Each call to injectMembers reads every provider once and
 * writes the result straight into the matching fragment field, so those fields must stay
 * non-private and reachable from this package.
 */
package com.weltatia.mywheel.ui.settings;

import android.content.Context;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.data.WheelAccessRequestManager;
import com.weltatia.mywheel.service.cloud.data.WheelCertificateManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsWheelAccessFragment_MembersInjector
    implements MembersInjector<SettingsWheelAccessFragment> {
  /**
   * The first four providers feed fields that SettingsWheelAccessFragment inherits rather than
   * declares. The last two feed its own Inject fields.
   */
  private final Provider<Bus> mBusProvider;

  private final Provider<Context> mContextProvider;

  private final Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider;

  private final Provider<SpUserManager> mSpUserManagerProvider;

  private final Provider<WheelAccessRequestManager> mWheelAccessRequestManagerProvider;

  private final Provider<WheelCertificateManager> mWheelCertificateManagerProvider;

  public SettingsWheelAccessFragment_MembersInjector(
      Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<SpUserManager> mSpUserManagerProvider,
      Provider<WheelAccessRequestManager> mWheelAccessRequestManagerProvider,
      Provider<WheelCertificateManager> mWheelCertificateManagerProvider) {
    // These asserts run only when assertions are enabled. Without them, a null provider is kept
    // and fails later inside injectMembers.
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;
    assert mContextProvider != null;
    this.mContextProvider = mContextProvider;
    assert mSpDeviceConnectionManagerProvider != null;
    this.mSpDeviceConnectionManagerProvider = mSpDeviceConnectionManagerProvider;
    assert mSpUserManagerProvider != null;
    this.mSpUserManagerProvider = mSpUserManagerProvider;
    assert mWheelAccessRequestManagerProvider != null;
    this.mWheelAccessRequestManagerProvider = mWheelAccessRequestManagerProvider;
    assert mWheelCertificateManagerProvider != null;
    this.mWheelCertificateManagerProvider = mWheelCertificateManagerProvider;
  }

  /**
   * Static entry point that does the same as the constructor, returning the injector typed as the
   * MembersInjector interface.
   */
  public static MembersInjector<SettingsWheelAccessFragment> create(
      Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<SpUserManager> mSpUserManagerProvider,
      Provider<WheelAccessRequestManager> mWheelAccessRequestManagerProvider,
      Provider<WheelCertificateManager> mWheelCertificateManagerProvider) {
    return new SettingsWheelAccessFragment_MembersInjector(
        mBusProvider,
        mContextProvider,
        mSpDeviceConnectionManagerProvider,
        mSpUserManagerProvider,
        mWheelAccessRequestManagerProvider,
        mWheelCertificateManagerProvider);
  }

  @Override
  public void injectMembers(SettingsWheelAccessFragment instance) {
    // Rejects a null target with a clear message instead of failing on the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited fields are assigned before the fragment's own. Each get may return a new or a
    // shared instance, depending on the provider's scope. Any Inject field added to the fragment
    // or its superclass needs a provider and an assignment here.
    instance.mBus = mBusProvider.get();
    instance.mContext = mContextProvider.get();
    instance.mSpDeviceConnectionManager = mSpDeviceConnectionManagerProvider.get();
    instance.mSpUserManager = mSpUserManagerProvider.get();
    instance.mWheelAccessRequestManager = mWheelAccessRequestManagerProvider.get();
    instance.mWheelCertificateManager = mWheelCertificateManagerProvider.get();
  }
}
