package com.weltatia.mywheel.service.phone;

import android.content.Context;

import dagger.a_2;
import dagger.internal.MembersInjectors;
import dagger.internal.b_2;

import javax.inject.Provider;

/**
 * Each get() builds a new WeeklyUpdateAlarmManager. Every instance runs the constructor's alarm
 * check and registers itself on the bus.
 */
public final class WeeklyUpdateAlarmManager_Factory implements b_2<WeeklyUpdateAlarmManager> {
  private final a_2<WeeklyUpdateAlarmManager> weeklyUpdateAlarmManagerMembersInjector;

  private final Provider<Context> contextProvider;

  private final Provider<com.squareup.a.b_2> busProvider;

  public WeeklyUpdateAlarmManager_Factory(
      a_2<WeeklyUpdateAlarmManager> weeklyUpdateAlarmManagerMembersInjector,
      Provider<Context> contextProvider,
      Provider<com.squareup.a.b_2> busProvider) {
    // These checks run only when Java assertions are enabled.
    assert weeklyUpdateAlarmManagerMembersInjector != null;
    this.weeklyUpdateAlarmManagerMembersInjector = weeklyUpdateAlarmManagerMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public WeeklyUpdateAlarmManager get() {    return MembersInjectors.a(
        weeklyUpdateAlarmManagerMembersInjector,
        new WeeklyUpdateAlarmManager(contextProvider.get(), busProvider.get()));
  }

  public static b_2<WeeklyUpdateAlarmManager> create(
      a_2<WeeklyUpdateAlarmManager> weeklyUpdateAlarmManagerMembersInjector,
      Provider<Context> contextProvider,
      Provider<com.squareup.a.b_2> busProvider) {
    return new WeeklyUpdateAlarmManager_Factory(weeklyUpdateAlarmManagerMembersInjector, contextProvider, busProvider);
  }
}
