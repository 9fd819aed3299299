/*
 * Produces PaymentRepository objects for Dagger from three providers: an ApiService, a Cache and
 * AppDispatchers. get() takes one value from each provider and passes them through newInstance to
 * the PaymentRepository constructor in that order. create is a static wrapper over the
 * constructor.
 */
package com.dorderio.app.network;

import com.dorderio.app.model.Cache;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import di.AppDispatchers;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata("javax.inject.Named")
@ScopeMetadata("javax.inject.Singleton")
public final class PaymentRepositoryFactory implements Factory<PaymentRepository> {
  public final Provider<ApiService> errorHandlerProvider;

  public final Provider<Cache> cacheProvider;

  public final Provider<AppDispatchers> settingsProvider;

  public PaymentRepositoryFactory(Provider<ApiService> errorHandlerProvider,
      Provider<Cache> cacheProvider, Provider<AppDispatchers> settingsProvider) {
    this.errorHandlerProvider = errorHandlerProvider;
    this.cacheProvider = cacheProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public PaymentRepository get() {
    // Providers are queried once each, left to right. A new PaymentRepository is built on every
    // call, since the factory stores no instance.
    return newInstance(errorHandlerProvider.get(), cacheProvider.get(), settingsProvider.get());
  }

  public static PaymentRepositoryFactory create(Provider<ApiService> errorHandlerProvider,
      Provider<Cache> cacheProvider, Provider<AppDispatchers> settingsProvider) {
    return new PaymentRepositoryFactory(errorHandlerProvider, cacheProvider, settingsProvider);
  }

  public static PaymentRepository newInstance(ApiService errorHandler, Cache cache,
      AppDispatchers settings) {
    return new PaymentRepository(errorHandler, cache, settings);
  }
}
