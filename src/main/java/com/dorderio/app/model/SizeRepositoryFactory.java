package com.dorderio.app.model;

import android.content.SharedPreferences;

import com.dorderio.app.network.ApiService;

/**
 * Builds SizeRepository from preferences and the API service; get() makes a new instance on every
 * call, with no caching in this class.
 */
@dagger.internal.DaggerGenerated
@dagger.internal.QualifierMetadata({"javax.inject.Named"})
@dagger.internal.ScopeMetadata("javax.inject.Singleton")
public final class SizeRepositoryFactory implements dagger.internal.Factory<SizeRepository> {
  public final eb.c_2<SharedPreferences> preferencesProvider;
  
  public final eb.c_2<ApiService> apiProvider;
  
  public SizeRepositoryFactory(eb.c_2<SharedPreferences> preferencesProvider, eb.c_2<ApiService> apiProvider) {
    this.preferencesProvider = preferencesProvider;
    this.apiProvider = apiProvider;
  }
  
  public static SizeRepositoryFactory create(eb.c_2<SharedPreferences> preferences, eb.c_2<ApiService> api) {
    return new SizeRepositoryFactory(preferences, api);
  }
  
  // Static form for callers that already hold both dependencies.
  public static SizeRepository provideSizeRepository(SharedPreferences preferences, ApiService api) {
    return new SizeRepository(preferences, api);
  }
  
  @Override
  public SizeRepository get() {
    return provideSizeRepository(this.preferencesProvider.get(), this.apiProvider.get());
  }
}
