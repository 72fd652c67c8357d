/*
 * A Dagger Factory that builds UriHandler objects. It keeps three providers, and each get call
 * takes one value from each provider and passes them to the UriHandler constructor in order:
 * context, PasswordResetHandler, VerifyEmailHandler.
 */
package com.weltatia.mywheel.service;

import android.content.Context;

import com.weltatia.mywheel.service.cloud.data.PasswordResetHandler;
import com.weltatia.mywheel.service.cloud.data.VerifyEmailHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UriHandler_Factory implements Factory<UriHandler> {
  private final Provider<Context> contextProvider;
  private final Provider<PasswordResetHandler> passwordResetHandlerProvider;
  private final Provider<VerifyEmailHandler> verifyEmailHandlerProvider;

  public UriHandler_Factory(Provider<Context> contextProvider, Provider<PasswordResetHandler> passwordResetHandlerProvider, Provider<VerifyEmailHandler> verifyEmailHandlerProvider) {  
    // These asserts reject a null provider only when the JVM runs with assertions enabled.
    // Otherwise the null is stored and get later throws a NullPointerException.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert passwordResetHandlerProvider != null;
    this.passwordResetHandlerProvider = passwordResetHandlerProvider;
    assert verifyEmailHandlerProvider != null;
    this.verifyEmailHandlerProvider = verifyEmailHandlerProvider;
  }

  @Override
  public UriHandler get() {    return new UriHandler(contextProvider.get(), passwordResetHandlerProvider.get(), verifyEmailHandlerProvider.get());  }

  public static Factory<UriHandler> create(Provider<Context> contextProvider, Provider<PasswordResetHandler> passwordResetHandlerProvider, Provider<VerifyEmailHandler> verifyEmailHandlerProvider) {  
    return new UriHandler_Factory(contextProvider, passwordResetHandlerProvider, verifyEmailHandlerProvider);
  }
}
