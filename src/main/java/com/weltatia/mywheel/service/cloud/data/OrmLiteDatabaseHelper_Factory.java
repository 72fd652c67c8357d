/*
 * Creates OrmLiteDatabaseHelper for Dagger: each get call builds a helper from a context and bus
 * taken from the providers, runs the members injector on it and returns that helper.
 */
package com.weltatia.mywheel.service.cloud.data;

import android.content.Context;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class OrmLiteDatabaseHelper_Factory implements Factory<OrmLiteDatabaseHelper> {
  private final MembersInjector<OrmLiteDatabaseHelper> ormLiteDatabaseHelperMembersInjector;
  private final Provider<Context> contextProvider;
  private final Provider<Bus> busProvider;

  public OrmLiteDatabaseHelper_Factory(
      MembersInjector<OrmLiteDatabaseHelper> ormLiteDatabaseHelperMembersInjector,
      Provider<Context> contextProvider,
      Provider<Bus> busProvider) {  
    // Checked only when Java assertions are enabled.
    assert ormLiteDatabaseHelperMembersInjector != null;
    this.ormLiteDatabaseHelperMembersInjector = ormLiteDatabaseHelperMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public OrmLiteDatabaseHelper get() {
    // Member injection runs after the constructor, so the helper is already registered on the bus
    // before any injected members are set.
    return MembersInjectors.injectMembers(ormLiteDatabaseHelperMembersInjector, new OrmLiteDatabaseHelper(contextProvider.get(), busProvider.get()));
  }

  public static Factory<OrmLiteDatabaseHelper> create(
      MembersInjector<OrmLiteDatabaseHelper> ormLiteDatabaseHelperMembersInjector,
      Provider<Context> contextProvider,
      Provider<Bus> busProvider) {  
    return new OrmLiteDatabaseHelper_Factory(ormLiteDatabaseHelperMembersInjector, contextProvider, busProvider);
  }
}
