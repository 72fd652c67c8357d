/*
 * Fills FaultFragment's four @Inject fields from Dagger Provider objects. The constructor, or
 * create, stores one provider per field, and injectMembers assigns each field the result of its
 * provider's get. The asserts reject null providers only when Java assertions are enabled.
 */
package com.weltatia.mywheel.ui.faults;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.bluetooth.DeviceInfoServiceCollector;
import com.weltatia.mywheel.service.bluetooth.WheelFaultHandler;
import com.weltatia.mywheel.service.bluetooth.WheelHazardHandler;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FaultFragment_MembersInjector implements MembersInjector<FaultFragment> {
  private final Provider<Bus> mBusProvider;
  private final Provider<WheelFaultHandler> mWheelFaultHandlerProvider;
  private final Provider<WheelHazardHandler> mWheelHazardHandlerProvider;
  private final Provider<DeviceInfoServiceCollector> mDeviceInfoServiceCollectorProvider;

  public FaultFragment_MembersInjector(Provider<Bus> mBusProvider,
      Provider<WheelFaultHandler> mWheelFaultHandlerProvider,
      Provider<WheelHazardHandler> mWheelHazardHandlerProvider,
      Provider<DeviceInfoServiceCollector> mDeviceInfoServiceCollectorProvider) {
    assert mBusProvider != null;
    this.mBusProvider = mBusProvider;
    assert mWheelFaultHandlerProvider != null;
    this.mWheelFaultHandlerProvider = mWheelFaultHandlerProvider;
    assert mWheelHazardHandlerProvider != null;
    this.mWheelHazardHandlerProvider = mWheelHazardHandlerProvider;
    assert mDeviceInfoServiceCollectorProvider != null;
    this.mDeviceInfoServiceCollectorProvider = mDeviceInfoServiceCollectorProvider;
  }

  /**
   * Static factory that does the same as the constructor.
   */
  public static MembersInjector<FaultFragment> create(
      Provider<Bus> mBusProvider,
      Provider<WheelFaultHandler> mWheelFaultHandlerProvider,
      Provider<WheelHazardHandler> mWheelHazardHandlerProvider,
      Provider<DeviceInfoServiceCollector> mDeviceInfoServiceCollectorProvider) {
    return new FaultFragment_MembersInjector(
        mBusProvider,
        mWheelFaultHandlerProvider,
        mWheelHazardHandlerProvider,
        mDeviceInfoServiceCollectorProvider);
  }

  @Override
  public void injectMembers(FaultFragment instance) {
    // A null fragment is refused with NullPointerException before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get is called on every injection, and whether it returns the same object depends on how that
    // provider is bound.
    instance.mBus = mBusProvider.get();
    instance.mWheelFaultHandler = mWheelFaultHandlerProvider.get();
    instance.mWheelHazardHandler = mWheelHazardHandlerProvider.get();
    instance.mDeviceInfoServiceCollector = mDeviceInfoServiceCollectorProvider.get();
  }
}
