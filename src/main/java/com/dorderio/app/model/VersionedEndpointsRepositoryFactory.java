package com.dorderio.app.model;

import com.dorderio.app.network.ApiService;
import com.google.gson.Gson;

/**
 * Builds VersionedEndpointsRepository from a language string, a coroutine scope, dispatchers, Gson
 * and the API service; its qualifiers are javax.inject.Named and IOScope.
 */
@dagger.internal.DaggerGenerated
@dagger.internal.QualifierMetadata({"javax.inject.Named", "com.dorderio.app.di.IOScope"})
@dagger.internal.ScopeMetadata("javax.inject.Singleton")
public final class VersionedEndpointsRepositoryFactory implements dagger.internal.Factory<VersionedEndpointsRepository> {
  public final eb.c_2<String> languageProvider;
  
  public final eb.c_2<kotlinx.coroutines.l0_2> scopeProvider;
  
  public final eb.c_2<di.AppDispatchers> dispatchersProvider;
  
  public final eb.c_2<Gson> gsonProvider;
  
  public final eb.c_2<ApiService> apiProvider;
  
  public VersionedEndpointsRepositoryFactory(eb.c_2<String> languageProvider, eb.c_2<kotlinx.coroutines.l0_2> scopeProvider, eb.c_2<di.AppDispatchers> dispatchersProvider, eb.c_2<Gson> gsonProvider, eb.c_2<ApiService> apiProvider) {
    this.languageProvider = languageProvider;
    this.scopeProvider = scopeProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.gsonProvider = gsonProvider;
    this.apiProvider = apiProvider;
  }
  
  // The second argument is the kotlinx.coroutines.l0_2 provider and is stored in scopeProvider;
  // di.AppDispatchers comes third.
  public static VersionedEndpointsRepositoryFactory create(eb.c_2<String> language, eb.c_2<kotlinx.coroutines.l0_2> dispatcher, eb.c_2<di.AppDispatchers> dispatchers, eb.c_2<Gson> gson, eb.c_2<ApiService> api) {
    return new VersionedEndpointsRepositoryFactory(language, dispatcher, dispatchers, gson, api);
  }
  
  public static VersionedEndpointsRepository provideVersionedEndpointsRepository(String language, kotlinx.coroutines.l0_2 dispatcher, di.AppDispatchers dispatchers, Gson gson, ApiService api) {
    return new VersionedEndpointsRepository(language, dispatcher, dispatchers, gson, api);
  }
  
  @Override
  public VersionedEndpointsRepository get() {
    // All five providers are read on every call; this class keeps no instance.
    return provideVersionedEndpointsRepository(this.languageProvider.get(), this.scopeProvider.get(), this.dispatchersProvider.get(), this.gsonProvider.get(), this.apiProvider.get());
  }
}
