/*
 * Builds PasswordResetHandler instances for dependency injection. It keeps the three providers
 * given at construction. Each get() call takes one value from every provider and passes them to
 * the handler constructor in context, API client, user manager order.
 */
package com.weltatia.mywheel.service.cloud.data;

import android.content.Context;

import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PasswordResetHandler_Factory implements Factory<PasswordResetHandler> {
  private final Provider<Context> contextProvider;
  private final Provider<AndroidApiClient> androidApiClientProvider;
  private final Provider<SpUserManager> spUserManagerProvider;

  public PasswordResetHandler_Factory(
      Provider<Context> contextProvider,
      Provider<AndroidApiClient> androidApiClientProvider,
      Provider<SpUserManager> spUserManagerProvider) {  
    // These asserts run only when assertions are enabled; otherwise a null provider is stored
    // silently and fails with a NullPointerException on the first get().
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert androidApiClientProvider != null;
    this.androidApiClientProvider = androidApiClientProvider;
    assert spUserManagerProvider != null;
    this.spUserManagerProvider = spUserManagerProvider;
  }

  @Override
  public PasswordResetHandler get() {    
    // Every call reads each provider anew, so whether handlers or their dependencies are shared is
    // decided by the providers, not here.
    return new PasswordResetHandler(contextProvider.get(), androidApiClientProvider.get(), spUserManagerProvider.get());
  }

  public static Factory<PasswordResetHandler> create(
      Provider<Context> contextProvider,
      Provider<AndroidApiClient> androidApiClientProvider,
      Provider<SpUserManager> spUserManagerProvider) {  
    return new PasswordResetHandler_Factory(contextProvider, androidApiClientProvider, spUserManagerProvider);
  }
}
