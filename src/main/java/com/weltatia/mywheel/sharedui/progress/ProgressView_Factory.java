/*
 * Dagger factory that builds a new ProgressView from the provided application each time get is
 * called; create wraps a Provider in a new factory.
 */
package com.weltatia.mywheel.sharedui.progress;

import com.weltatia.mywheel.application.SpApplication;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProgressView_Factory implements Factory<ProgressView> {
  private final Provider<SpApplication> spApplicationProvider;

  public ProgressView_Factory(Provider<SpApplication> spApplicationProvider) {
    // This check only runs when JVM assertions are enabled; otherwise a null provider fails later,
    // in get.
    assert spApplicationProvider != null;
    this.spApplicationProvider = spApplicationProvider;
  }

  @Override public ProgressView get() {
    return new ProgressView(spApplicationProvider.get());
  }

  public static Factory<ProgressView> create(Provider<SpApplication> spApplicationProvider) {
    return new ProgressView_Factory(spApplicationProvider);
  }
}
