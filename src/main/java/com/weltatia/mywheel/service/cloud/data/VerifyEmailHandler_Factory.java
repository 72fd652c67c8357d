/*
 * Builds VerifyEmailHandler instances for Dagger from four Providers. The constructor stores the
 * providers after null assertions. get() asks each provider for a value at call time and passes
 * the values in constructor order: activity, API client, bus, progress view. create() is a static
 * shortcut to the constructor.
 */
package com.weltatia.mywheel.service.cloud.data;

import android.app.Activity;

import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.sharedui.progress.ProgressView;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VerifyEmailHandler_Factory implements Factory<VerifyEmailHandler> {
  private final Provider<Activity> activityProvider;

  private final Provider<AndroidApiClient> androidApiClientProvider;

  private final Provider<com.squareup.otto.Bus> busProvider;

  private final Provider<ProgressView> progressViewProvider;

  public VerifyEmailHandler_Factory(
      Provider<Activity> activityProvider,
      Provider<AndroidApiClient> androidApiClientProvider,
      Provider<com.squareup.otto.Bus> busProvider,
      Provider<ProgressView> progressViewProvider) {
    // These asserts only check anything when the JVM runs with assertions enabled; otherwise a
    // null provider is stored and fails later, inside get().
    assert activityProvider != null;
    this.activityProvider = activityProvider;
    assert androidApiClientProvider != null;
    this.androidApiClientProvider = androidApiClientProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert progressViewProvider != null;
    this.progressViewProvider = progressViewProvider;
  }

  @Override
  public VerifyEmailHandler get() {
    // Every call constructs a new handler with fresh provider values; nothing is cached here.
    return new VerifyEmailHandler(
        activityProvider.get(),
        androidApiClientProvider.get(),
        busProvider.get(),
        progressViewProvider.get());
  }

  public static Factory<VerifyEmailHandler> create(
      Provider<Activity> activityProvider,
      Provider<AndroidApiClient> androidApiClientProvider,
      Provider<com.squareup.otto.Bus> busProvider,
      Provider<ProgressView> progressViewProvider) {
    return new VerifyEmailHandler_Factory(
        activityProvider, androidApiClientProvider, busProvider, progressViewProvider);
  }
}
