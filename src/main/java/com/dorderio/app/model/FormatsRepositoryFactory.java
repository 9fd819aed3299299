package com.dorderio.app.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorderio.app.network.ApiService;
import com.dorderio.app.network.UserRepository;
import com.google.gson.Gson;

/**
 * Builds FormatsRepository from nine dependencies. The qualifier metadata names ApplicationContext
 * and javax.inject.Named, so some of these inputs are resolved from qualified bindings rather than
 * plain ones.
 */
@dagger.internal.DaggerGenerated
@dagger.internal.QualifierMetadata({"dagger.hilt.android.qualifiers.ApplicationContext", "javax.inject.Named"})
@dagger.internal.ScopeMetadata("javax.inject.Singleton")
public final class FormatsRepositoryFactory implements dagger.internal.Factory<FormatsRepository> {
  public final eb.c_2<Context> contextProvider;
  
  public final eb.c_2<String> languageProvider;
  
  public final eb.c_2<di.AppDispatchers> dispatchersProvider;
  
  public final eb.c_2<UserRepository> userRepositoryProvider;
  
  public final eb.c_2<VersionedEndpointsRepository> versionedEndpointsRepositoryProvider;
  
  public final eb.c_2<SizeRepository> sizeRepositoryProvider;
  
  public final eb.c_2<Gson> gsonProvider;
  
  public final eb.c_2<ApiService> apiProvider;
  
  public final eb.c_2<SharedPreferences> preferencesProvider;
  
  // All nine parameter types differ, so a reordering that does not match the FormatsRepository
  // constructor fails to compile instead of wiring the wrong value.
  public FormatsRepositoryFactory(eb.c_2<Context> contextProvider, eb.c_2<String> languageProvider, eb.c_2<di.AppDispatchers> dispatchersProvider, eb.c_2<UserRepository> userRepositoryProvider, eb.c_2<VersionedEndpointsRepository> versionedEndpointsRepositoryProvider, eb.c_2<SizeRepository> sizeRepositoryProvider, eb.c_2<Gson> gsonProvider, eb.c_2<ApiService> apiProvider, eb.c_2<SharedPreferences> preferencesProvider) {
    this.contextProvider = contextProvider;
    this.languageProvider = languageProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.versionedEndpointsRepositoryProvider = versionedEndpointsRepositoryProvider;
    this.sizeRepositoryProvider = sizeRepositoryProvider;
    this.gsonProvider = gsonProvider;
    this.apiProvider = apiProvider;
    this.preferencesProvider = preferencesProvider;
  }
  
  public static FormatsRepositoryFactory create(eb.c_2<Context> context, eb.c_2<String> language, eb.c_2<di.AppDispatchers> dispatchers, eb.c_2<UserRepository> userRepository, eb.c_2<VersionedEndpointsRepository> versionedEndpointsRepository, eb.c_2<SizeRepository> sizeRepository, eb.c_2<Gson> gson, eb.c_2<ApiService> api, eb.c_2<SharedPreferences> preferences) {
    return new FormatsRepositoryFactory(context, language, dispatchers, userRepository, versionedEndpointsRepository, sizeRepository, gson, api, preferences);
  }
  
  // Static form taking already resolved values; it performs no lookup and constructs a fresh
  // repository each time.
  public static FormatsRepository provideFormatsRepository(Context context, String language, di.AppDispatchers dispatchers, UserRepository userRepository, VersionedEndpointsRepository versionedEndpointsRepository, SizeRepository sizeRepository, Gson gson, ApiService api, SharedPreferences preferences) {
    return new FormatsRepository(context, language, dispatchers, userRepository, versionedEndpointsRepository, sizeRepository, gson, api, preferences);
  }
  
  @Override
  public FormatsRepository get() {
    // Every provider is queried on each call, in constructor order. If one throws, no
    // FormatsRepository is built, and nothing is cached here.
    return provideFormatsRepository(this.contextProvider.get(), this.languageProvider.get(), this.dispatchersProvider.get(), this.userRepositoryProvider.get(), this.versionedEndpointsRepositoryProvider.get(), this.sizeRepositoryProvider.get(), this.gsonProvider.get(), this.apiProvider.get(), this.preferencesProvider.get());
  }
}
