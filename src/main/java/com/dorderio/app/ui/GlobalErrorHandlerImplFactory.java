/*
 * Builds GlobalErrorHandlerImpl objects for Dagger from an AppDispatchers provider and a Long
 * timeout provider. get() reads both providers and passes the values through newInstance to the
 * constructor.
 */
package com.dorderio.app.ui;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import di.AppDispatchers;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata("javax.inject.Named")
@ScopeMetadata("javax.inject.Singleton")
public final class GlobalErrorHandlerImplFactory implements Factory<GlobalErrorHandlerImpl> {
  public final Provider<AppDispatchers> settingsProvider;

  /**
   * Holds a boxed Long, but newInstance takes a primitive long. A null from this provider would
   * throw NullPointerException when it is unboxed in get().
   */
  public final Provider<Long> timeoutProvider;

  public GlobalErrorHandlerImplFactory(Provider<AppDispatchers> settingsProvider,
      Provider<Long> timeoutProvider) {
    this.settingsProvider = settingsProvider;
    this.timeoutProvider = timeoutProvider;
  }

  @Override
  public GlobalErrorHandlerImpl get() {
    // The settings provider is read first, then the timeout provider.
    return newInstance(settingsProvider.get(), timeoutProvider.get());
  }

  public static GlobalErrorHandlerImplFactory create(Provider<AppDispatchers> settingsProvider,
      Provider<Long> timeoutProvider) {
    return new GlobalErrorHandlerImplFactory(settingsProvider, timeoutProvider);
  }

  public static GlobalErrorHandlerImpl newInstance(AppDispatchers settings, long timeout) {
    return new GlobalErrorHandlerImpl(settings, timeout);
  }
}
