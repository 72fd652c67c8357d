/*
 * Builds SettingsUpdatePresenter instances for Dagger from four providers, one per constructor
 * argument. The constructor and create only store the providers. Every call to get asks each
 * provider again and passes the results to a new presenter, so whether the dependencies are shared
 * depends on how each provider is scoped.
 */
package com.weltatia.mywheel.ui.settings;

import android.content.Context;

import com.weltatia.mywheel.service.bluetooth.FirmwareUpdater;
import com.weltatia.mywheel.service.phone.PhoneBatteryMonitor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsUpdatePresenter_Factory implements Factory<SettingsUpdatePresenter> {
  private final Provider<FirmwareUpdater> firmwareUpdaterProvider;

  private final Provider<Context> contextProvider;

  private final Provider<com.squareup.otto.Bus> busProvider;

  private final Provider<PhoneBatteryMonitor> phoneBatteryMonitorProvider;

  public SettingsUpdatePresenter_Factory(
      Provider<FirmwareUpdater> firmwareUpdaterProvider,
      Provider<Context> contextProvider,
      Provider<com.squareup.otto.Bus> busProvider,
      Provider<PhoneBatteryMonitor> phoneBatteryMonitorProvider) {
    // These asserts run only when assertions are enabled; otherwise a null provider is stored and
    // fails with a NullPointerException the first time get calls it.
    assert firmwareUpdaterProvider != null;
    this.firmwareUpdaterProvider = firmwareUpdaterProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert phoneBatteryMonitorProvider != null;
    this.phoneBatteryMonitorProvider = phoneBatteryMonitorProvider;
  }

  @Override
  public SettingsUpdatePresenter get() {
    // Dependencies are fetched in constructor order: firmware updater, context, bus, battery
    // monitor. A new presenter is returned on every call.
    return new SettingsUpdatePresenter(
        firmwareUpdaterProvider.get(),
        contextProvider.get(),
        busProvider.get(),
        phoneBatteryMonitorProvider.get());
  }

  /**
   * Static entry point that does the same as the constructor but returns the result typed as the
   * Factory interface.
   */
  public static Factory<SettingsUpdatePresenter> create(
      Provider<FirmwareUpdater> firmwareUpdaterProvider,
      Provider<Context> contextProvider,
      Provider<com.squareup.otto.Bus> busProvider,
      Provider<PhoneBatteryMonitor> phoneBatteryMonitorProvider) {
    return new SettingsUpdatePresenter_Factory(
        firmwareUpdaterProvider, contextProvider, busProvider, phoneBatteryMonitorProvider);
  }
}
