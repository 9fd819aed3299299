/*
 * Dagger factory that builds a VersionedEndpointsRepository from a language string, a coroutine
 * scope, dispatchers, Gson and the API service. The constructor, create(),
 * provideVersionedEndpointsRepository and get() all pass these five in the same order. get()
 * resolves each provider per call, so every call yields a new repository.
 */
package com.dorderio.app.model;

import com.dorderio.app.network.ApiService;
import com.google.gson.Gson;

@dagger.internal.DaggerGenerated
@dagger.internal.QualifierMetadata({"javax.inject.Named", "com.dorderio.app.di.IOScope"})
@dagger.internal.ScopeMetadata("javax.inject.Singleton")
public final class VersionedEndpointsRepositoryFactory implements dagger.internal.Factory<VersionedEndpointsRepository> {
  public final javax.inject.Provider<String> languageProvider;
  
  // Supplies a CoroutineScope, unlike dispatchersProvider, which supplies AppDispatchers. Keep the
  // two apart when rewiring.
  public final javax.inject.Provider<kotlinx.coroutines.CoroutineScope> scopeProvider;
  
  public final javax.inject.Provider<di.AppDispatchers> dispatchersProvider;
  
  public final javax.inject.Provider<Gson> gsonProvider;
  
  public final javax.inject.Provider<ApiService> apiProvider;
  
  public VersionedEndpointsRepositoryFactory(javax.inject.Provider<String> languageProvider, javax.inject.Provider<kotlinx.coroutines.CoroutineScope> scopeProvider, javax.inject.Provider<di.AppDispatchers> dispatchersProvider, javax.inject.Provider<Gson> gsonProvider, javax.inject.Provider<ApiService> apiProvider) {
    this.languageProvider = languageProvider;
    this.scopeProvider = scopeProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.gsonProvider = gsonProvider;
    this.apiProvider = apiProvider;
  }
  
  // The second argument is the kotlinx.coroutines.CoroutineScope provider and is stored in scopeProvider;
  // di.AppDispatchers comes third.
  public static VersionedEndpointsRepositoryFactory create(javax.inject.Provider<String> language, javax.inject.Provider<kotlinx.coroutines.CoroutineScope> dispatcher, javax.inject.Provider<di.AppDispatchers> dispatchers, javax.inject.Provider<Gson> gson, javax.inject.Provider<ApiService> api) {
    return new VersionedEndpointsRepositoryFactory(language, dispatcher, dispatchers, gson, api);
  }
  
  // Here the parameter named dispatcher is the CoroutineScope and dispatchers is the
  // AppDispatchers. Direct callers must keep that order.
  public static VersionedEndpointsRepository provideVersionedEndpointsRepository(String language, kotlinx.coroutines.CoroutineScope dispatcher, di.AppDispatchers dispatchers, Gson gson, ApiService api) {
    return new VersionedEndpointsRepository(language, dispatcher, dispatchers, gson, api);
  }
  
  @Override
  public VersionedEndpointsRepository get() {
    // Resolves language, scope, dispatchers, Gson and the API service in that order; a provider
    // that throws stops construction.
    return provideVersionedEndpointsRepository(this.languageProvider.get(), this.scopeProvider.get(), this.dispatchersProvider.get(), this.gsonProvider.get(), this.apiProvider.get());
  }
}
