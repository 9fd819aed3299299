/*
 * Dagger factory that assembles a FormatsRepository from nine inputs: a context, a language
 * string, dispatchers, three repositories, Gson, the API service and preferences. get() resolves
 * every provider in constructor order and passes the values to provideFormatsRepository, so each
 * call builds a fresh repository. Resolving those inputs may in turn build a SizeRepository and a
 * VersionedEndpointsRepository through their own factories. The repository itself is never cached
 * here.
 */
package com.dorderio.app.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorderio.app.network.ApiService;
import com.dorderio.app.network.UserRepository;
import com.google.gson.Gson;

@dagger.internal.DaggerGenerated
@dagger.internal.QualifierMetadata({"dagger.hilt.android.qualifiers.ApplicationContext", "javax.inject.Named"})
@dagger.internal.ScopeMetadata("javax.inject.Singleton")
public final class FormatsRepositoryFactory implements dagger.internal.Factory<FormatsRepository> {
  // QualifierMetadata records ApplicationContext and Named, so at least some of these inputs come
  // from qualified bindings rather than from any unqualified binding of the same type.
  public final javax.inject.Provider<Context> contextProvider;
  
  public final javax.inject.Provider<String> languageProvider;
  
  public final javax.inject.Provider<di.AppDispatchers> dispatchersProvider;
  
  public final javax.inject.Provider<UserRepository> userRepositoryProvider;
  
  public final javax.inject.Provider<VersionedEndpointsRepository> versionedEndpointsRepositoryProvider;
  
  public final javax.inject.Provider<SizeRepository> sizeRepositoryProvider;
  
  public final javax.inject.Provider<Gson> gsonProvider;
  
  public final javax.inject.Provider<ApiService> apiProvider;
  
  public final javax.inject.Provider<SharedPreferences> preferencesProvider;
  
  // Each input type appears only once, so passing the providers in the wrong order fails to
  // compile instead of silently swapping values.
  public FormatsRepositoryFactory(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<String> languageProvider, javax.inject.Provider<di.AppDispatchers> dispatchersProvider, javax.inject.Provider<UserRepository> userRepositoryProvider, javax.inject.Provider<VersionedEndpointsRepository> versionedEndpointsRepositoryProvider, javax.inject.Provider<SizeRepository> sizeRepositoryProvider, javax.inject.Provider<Gson> gsonProvider, javax.inject.Provider<ApiService> apiProvider, javax.inject.Provider<SharedPreferences> preferencesProvider) {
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
  
  public static FormatsRepositoryFactory create(javax.inject.Provider<Context> context, javax.inject.Provider<String> language, javax.inject.Provider<di.AppDispatchers> dispatchers, javax.inject.Provider<UserRepository> userRepository, javax.inject.Provider<VersionedEndpointsRepository> versionedEndpointsRepository, javax.inject.Provider<SizeRepository> sizeRepository, javax.inject.Provider<Gson> gson, javax.inject.Provider<ApiService> api, javax.inject.Provider<SharedPreferences> preferences) {
    return new FormatsRepositoryFactory(context, language, dispatchers, userRepository, versionedEndpointsRepository, sizeRepository, gson, api, preferences);
  }
  
  // Static path for callers that already hold resolved values. Its argument order matches
  // FormatsRepository's constructor one to one.
  public static FormatsRepository provideFormatsRepository(Context context, String language, di.AppDispatchers dispatchers, UserRepository userRepository, VersionedEndpointsRepository versionedEndpointsRepository, SizeRepository sizeRepository, Gson gson, ApiService api, SharedPreferences preferences) {
    return new FormatsRepository(context, language, dispatchers, userRepository, versionedEndpointsRepository, sizeRepository, gson, api, preferences);
  }
  
  @Override
  public FormatsRepository get() {
    // Providers are resolved left to right before construction begins, so if one of them throws,
    // no repository is created.
    return provideFormatsRepository(this.contextProvider.get(), this.languageProvider.get(), this.dispatchersProvider.get(), this.userRepositoryProvider.get(), this.versionedEndpointsRepositoryProvider.get(), this.sizeRepositoryProvider.get(), this.gsonProvider.get(), this.apiProvider.get(), this.preferencesProvider.get());
  }
}
