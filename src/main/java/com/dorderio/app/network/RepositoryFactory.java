/*
 * Assembles Repository objects for Dagger from nine providers, the largest dependency set among
 * these factories. They supply a CoroutineScope, AppDispatchers, an ApiService, a Gson instance, a
 * ConfigRepository, a PaymentRepository, a FormatsRepository, a Cache and a CacheFile. get() draws
 * one value from each provider and hands them to newInstance. newInstance passes them unchanged,
 * in the same order, to the Repository constructor. create is a static wrapper over the
 * constructor, and newInstance can be used directly when all nine values are already built.
 */
package com.dorderio.app.network;

import com.dorderio.app.model.Cache;
import com.dorderio.app.model.FormatsRepository;
import com.dorderio.app.network.model.CacheFile;
import com.google.gson.Gson;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import di.AppDispatchers;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

@DaggerGenerated
@QualifierMetadata("javax.inject.Named")
@ScopeMetadata("javax.inject.Singleton")
public final class RepositoryFactory implements Factory<Repository> {
  public final Provider<CoroutineScope> coroutineScopeProvider;

  public final Provider<AppDispatchers> settingsProvider;

  public final Provider<ApiService> errorHandlerProvider;

  public final Provider<Gson> gsonProvider;

  /**
   * Supplies the ConfigRepository, the fifth Repository constructor argument.
   */
  public final Provider<ConfigRepository> apiProvider;

  /**
   * Supplies a PaymentRepository, a type that PaymentRepositoryFactory in this package can build
   * from an ApiService, a Cache and AppDispatchers.
   */
  public final Provider<PaymentRepository> paymentRepositoryProvider;

  public final Provider<FormatsRepository> formatsRepositoryProvider;

  public final Provider<Cache> cacheProvider;

  public final Provider<CacheFile> cacheFileProvider;

  public RepositoryFactory(Provider<CoroutineScope> coroutineScopeProvider,
      Provider<AppDispatchers> settingsProvider, Provider<ApiService> errorHandlerProvider,
      Provider<Gson> gsonProvider, Provider<ConfigRepository> apiProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<FormatsRepository> formatsRepositoryProvider, Provider<Cache> cacheProvider,
      Provider<CacheFile> cacheFileProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
    this.settingsProvider = settingsProvider;
    this.errorHandlerProvider = errorHandlerProvider;
    this.gsonProvider = gsonProvider;
    this.apiProvider = apiProvider;
    this.paymentRepositoryProvider = paymentRepositoryProvider;
    this.formatsRepositoryProvider = formatsRepositoryProvider;
    this.cacheProvider = cacheProvider;
    this.cacheFileProvider = cacheFileProvider;
  }

  @Override
  public Repository get() {
    // Java evaluates the nine provider calls left to right, so they run in field order, once each.
    // If any provider throws, the providers after it are not called and no Repository is created.
    return newInstance(coroutineScopeProvider.get(), settingsProvider.get(), errorHandlerProvider.get(), gsonProvider.get(), apiProvider.get(), paymentRepositoryProvider.get(), formatsRepositoryProvider.get(), cacheProvider.get(), cacheFileProvider.get());
  }

  public static RepositoryFactory create(Provider<CoroutineScope> coroutineScopeProvider,
      Provider<AppDispatchers> settingsProvider, Provider<ApiService> errorHandlerProvider,
      Provider<Gson> gsonProvider, Provider<ConfigRepository> apiProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<FormatsRepository> formatsRepositoryProvider, Provider<Cache> cacheProvider,
      Provider<CacheFile> cacheFileProvider) {
    return new RepositoryFactory(coroutineScopeProvider, settingsProvider, errorHandlerProvider, gsonProvider, apiProvider, paymentRepositoryProvider, formatsRepositoryProvider, cacheProvider, cacheFileProvider);
  }

  public static Repository newInstance(CoroutineScope coroutineScope, AppDispatchers settings,
      ApiService errorHandler, Gson gson, ConfigRepository api,
      PaymentRepository paymentRepository, FormatsRepository formatsRepository, Cache cache,
      CacheFile cacheFile) {
    return new Repository(coroutineScope, settings, errorHandler, gson, api, paymentRepository, formatsRepository, cache, cacheFile);
  }
}
