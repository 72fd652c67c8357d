/*
 * Dagger factory that builds WeeklyUpdateAlarmManager from a Context provider and an Otto Bus
 * provider, then runs the members injector on the new object. Construction arms the alarm and
 * registers on the bus, so every get() call triggers both. create() is a static shortcut for the
 * constructor.
 */
package com.weltatia.mywheel.service.phone;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class WeeklyUpdateAlarmManager_Factory implements Factory<WeeklyUpdateAlarmManager> {
  private final MembersInjector<WeeklyUpdateAlarmManager> weeklyUpdateAlarmManagerMembersInjector;

  private final Provider<Context> contextProvider;

  private final Provider<com.squareup.otto.Bus> busProvider;

  public WeeklyUpdateAlarmManager_Factory(
      MembersInjector<WeeklyUpdateAlarmManager> weeklyUpdateAlarmManagerMembersInjector,
      Provider<Context> contextProvider,
      Provider<com.squareup.otto.Bus> busProvider) {
    // These checks run only when Java assertions are enabled; otherwise a null provider is stored
    // and fails later in get().
    assert weeklyUpdateAlarmManagerMembersInjector != null;
    this.weeklyUpdateAlarmManagerMembersInjector = weeklyUpdateAlarmManagerMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public WeeklyUpdateAlarmManager get() {    return MembersInjectors.injectMembers(
        weeklyUpdateAlarmManagerMembersInjector,
        new WeeklyUpdateAlarmManager(contextProvider.get(), busProvider.get()));
  }

  public static Factory<WeeklyUpdateAlarmManager> create(
      MembersInjector<WeeklyUpdateAlarmManager> weeklyUpdateAlarmManagerMembersInjector,
      Provider<Context> contextProvider,
      Provider<com.squareup.otto.Bus> busProvider) {
    return new WeeklyUpdateAlarmManager_Factory(weeklyUpdateAlarmManagerMembersInjector, contextProvider, busProvider);
  }
}
