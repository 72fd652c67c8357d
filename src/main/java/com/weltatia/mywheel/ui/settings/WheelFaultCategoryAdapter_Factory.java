/*
 * Dagger factory that builds a WheelFaultCategoryAdapter. It pulls an activity, both handlers and
 * the bus from their providers, calls the constructor with them, and then passes the new instance
 * to the members injector. Each get() call makes a new adapter and asks every provider again.
 */
package com.weltatia.mywheel.ui.settings;

import android.app.Activity;

import com.weltatia.mywheel.service.bluetooth.WheelFaultHandler;
import com.weltatia.mywheel.service.bluetooth.WheelHazardHandler;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class WheelFaultCategoryAdapter_Factory implements Factory<WheelFaultCategoryAdapter> {
  /**
   * Runs after construction, so the adapter's constructor cannot rely on anything this injector
   * sets.
   */
  private final MembersInjector<WheelFaultCategoryAdapter> wheelFaultCategoryAdapterMembersInjector;
  private final Provider<Activity> activityProvider;
  private final Provider<WheelFaultHandler> wheelFaultHandlerProvider;
  private final Provider<WheelHazardHandler> wheelHazardHandlerProvider;
  private final Provider<com.squareup.otto.Bus> busProvider;

  public WheelFaultCategoryAdapter_Factory(
      MembersInjector<WheelFaultCategoryAdapter> wheelFaultCategoryAdapterMembersInjector,
      Provider<Activity> activityProvider,
      Provider<WheelFaultHandler> wheelFaultHandlerProvider,
      Provider<WheelHazardHandler> wheelHazardHandlerProvider,
      Provider<com.squareup.otto.Bus> busProvider) {
    // These checks run only when Java assertions are enabled; otherwise a null provider is stored
    // and fails later, at get().
    assert wheelFaultCategoryAdapterMembersInjector != null;
    this.wheelFaultCategoryAdapterMembersInjector = wheelFaultCategoryAdapterMembersInjector;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
    assert wheelFaultHandlerProvider != null;
    this.wheelFaultHandlerProvider = wheelFaultHandlerProvider;
    assert wheelHazardHandlerProvider != null;
    this.wheelHazardHandlerProvider = wheelHazardHandlerProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  /**
   * Provider order matches the constructor's parameter order: activity, fault handler, hazard
   * handler, bus.
   */
  @Override
  public WheelFaultCategoryAdapter get() {
    // The constructor runs first. By the time the adapter is passed with the members injector to
    // MembersInjectors.injectMembers, it has already registered on the bus and queued its list fill.
    return MembersInjectors.injectMembers(
        wheelFaultCategoryAdapterMembersInjector,
        new WheelFaultCategoryAdapter(
            activityProvider.get(),
            wheelFaultHandlerProvider.get(),
            wheelHazardHandlerProvider.get(),
            busProvider.get()));
  }

  /**
   * Static entry point used in place of the constructor; it takes the same five arguments and only
   * builds the factory.
   */
  public static Factory<WheelFaultCategoryAdapter> create(
      MembersInjector<WheelFaultCategoryAdapter> wheelFaultCategoryAdapterMembersInjector,
      Provider<Activity> activityProvider,
      Provider<WheelFaultHandler> wheelFaultHandlerProvider,
      Provider<WheelHazardHandler> wheelHazardHandlerProvider,
      Provider<com.squareup.otto.Bus> busProvider) {
    return new WheelFaultCategoryAdapter_Factory(
        wheelFaultCategoryAdapterMembersInjector,
        activityProvider,
        wheelFaultHandlerProvider,
        wheelHazardHandlerProvider,
        busProvider);
  }
}
