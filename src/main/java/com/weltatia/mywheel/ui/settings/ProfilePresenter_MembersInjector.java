/*
 * Dagger member injector that fills the injectable fields of a ProfilePresenter. The constructor,
 * reached directly or through create, captures four providers. Each injectMembers call then asks
 * them for values and writes those values straight into the target's fields, so the results depend
 * on what each provider returns at that moment.
 */
package com.weltatia.mywheel.ui.settings;

import android.content.Context;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.sharedui.common.RootFragment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfilePresenter_MembersInjector
    implements MembersInjector<ProfilePresenter> {
  private final Provider<Bus> mBusProvider;
  private final Provider<Context> mContextProvider;
  private final Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider;
  private final Provider<SpUserManager> mSpUserManagerProvider;

  public ProfilePresenter_MembersInjector(Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<SpUserManager> mSpUserManagerProvider) {
    // These asserts only check when assertions are enabled; otherwise a null provider surfaces as
    // a NullPointerException at injection time.
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;
    assert mContextProvider != null;
    this.mContextProvider = mContextProvider;
    assert mSpDeviceConnectionManagerProvider != null;
    this.mSpDeviceConnectionManagerProvider = mSpDeviceConnectionManagerProvider;
    assert mSpUserManagerProvider != null;
    this.mSpUserManagerProvider = mSpUserManagerProvider;
  }

  public static MembersInjector<ProfilePresenter> create(Provider<Bus> mBusProvider,
      Provider<Context> mContextProvider,
      Provider<SpDeviceConnectionManager> mSpDeviceConnectionManagerProvider,
      Provider<SpUserManager> mSpUserManagerProvider) {
    return new ProfilePresenter_MembersInjector(mBusProvider, mContextProvider,
        mSpDeviceConnectionManagerProvider, mSpUserManagerProvider);
  }

  @Override
  public void injectMembers(ProfilePresenter instance) {
    // A null target is rejected before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    ((RootFragment) instance).mBus = mBusProvider.get();
    instance.mContext = mContextProvider.get();
    instance.mSpDeviceConnectionManager = mSpDeviceConnectionManagerProvider.get();
    instance.mSpUserManager = mSpUserManagerProvider.get();
    // ProfilePresenter declares its own mBus, which hides the one in RootFragment. The cast above
    // fills the hidden field and this line fills the subclass's field, each with a separate get().
    instance.mBus = mBusProvider.get();
  }
}
