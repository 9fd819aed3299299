/*
 * Builds ConfigRepositoryImpl objects for Dagger from five providers: a CacheFile, an ApiService,
 * AppDispatchers, ConfigRepositoryProperties and SharedPreferences. get() draws one value from
 * each provider and hands them to newInstance. newInstance forwards them unchanged, in the same
 * order, to the ConfigRepositoryImpl constructor. create wraps the constructor, and newInstance
 * can be called directly when the five values are already at hand.
 */
package com.dorderio.app.network;

import android.content.SharedPreferences;

import com.dorderio.app.network.model.CacheFile;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import di.AppDispatchers;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata("javax.inject.Named")
@ScopeMetadata("javax.inject.Singleton")
public final class ConfigRepositoryImplFactory implements Factory<ConfigRepositoryImpl> {
  public final Provider<CacheFile> cacheFileProvider;

  /**
   * Supplies the ApiService that becomes the second ConfigRepositoryImpl constructor argument.
   */
  public final Provider<ApiService> errorHandlerProvider;

  public final Provider<AppDispatchers> settingsProvider;

  public final Provider<ConfigRepositoryProperties> optionsProvider;

  public final Provider<SharedPreferences> sharedPreferencesProvider;

  public ConfigRepositoryImplFactory(Provider<CacheFile> cacheFileProvider,
      Provider<ApiService> errorHandlerProvider, Provider<AppDispatchers> settingsProvider,
      Provider<ConfigRepositoryProperties> optionsProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.cacheFileProvider = cacheFileProvider;
    this.errorHandlerProvider = errorHandlerProvider;
    this.settingsProvider = settingsProvider;
    this.optionsProvider = optionsProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public ConfigRepositoryImpl get() {
    // Each of the five providers is asked once per call, left to right, and a new
    // ConfigRepositoryImpl is constructed every time. Whether the dependencies are shared between
    // instances depends on what the providers return.
    return newInstance(cacheFileProvider.get(), errorHandlerProvider.get(), settingsProvider.get(), optionsProvider.get(), sharedPreferencesProvider.get());
  }

  public static ConfigRepositoryImplFactory create(Provider<CacheFile> cacheFileProvider,
      Provider<ApiService> errorHandlerProvider, Provider<AppDispatchers> settingsProvider,
      Provider<ConfigRepositoryProperties> optionsProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new ConfigRepositoryImplFactory(cacheFileProvider, errorHandlerProvider, settingsProvider, optionsProvider, sharedPreferencesProvider);
  }

  public static ConfigRepositoryImpl newInstance(CacheFile cacheFile, ApiService errorHandler,
      AppDispatchers settings, ConfigRepositoryProperties options,
      SharedPreferences sharedPreferences) {
    return new ConfigRepositoryImpl(cacheFile, errorHandler, settings, options, sharedPreferences);
  }
}
