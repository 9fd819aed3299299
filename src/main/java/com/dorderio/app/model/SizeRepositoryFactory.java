/*
 * Dagger factory that builds a SizeRepository from preferences and the API service, resolving both
 * from providers on each get().
 */
package com.dorderio.app.model;

import android.content.SharedPreferences;

import com.dorderio.app.network.ApiService;

@dagger.internal.DaggerGenerated
@dagger.internal.QualifierMetadata({"javax.inject.Named"})
@dagger.internal.ScopeMetadata("javax.inject.Singleton")
public final class SizeRepositoryFactory implements dagger.internal.Factory<SizeRepository> {
  public final javax.inject.Provider<SharedPreferences> preferencesProvider;
  
  public final javax.inject.Provider<ApiService> apiProvider;
  
  public SizeRepositoryFactory(javax.inject.Provider<SharedPreferences> preferencesProvider, javax.inject.Provider<ApiService> apiProvider) {
    this.preferencesProvider = preferencesProvider;
    this.apiProvider = apiProvider;
  }
  
  public static SizeRepositoryFactory create(javax.inject.Provider<SharedPreferences> preferences, javax.inject.Provider<ApiService> api) {
    return new SizeRepositoryFactory(preferences, api);
  }
  
  // Argument order matches SizeRepository's constructor: preferences first, then the API service.
  public static SizeRepository provideSizeRepository(SharedPreferences preferences, ApiService api) {
    return new SizeRepository(preferences, api);
  }
  
  @Override
  public SizeRepository get() {
    // Creates a new repository on every call. The recorded Singleton scope is applied, if at all,
    // by whatever wraps this factory.
    return provideSizeRepository(this.preferencesProvider.get(), this.apiProvider.get());
  }
}
