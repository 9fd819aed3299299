/*
 * Dagger factory that turns an ApiService provider into DesignRepository instances.
 */
package com.dorderio.app.model;

import com.dorderio.app.network.ApiService;

@dagger.internal.DaggerGenerated
@dagger.internal.QualifierMetadata
@dagger.internal.ScopeMetadata("javax.inject.Singleton")
public final class DesignRepositoryFactory implements dagger.internal.Factory<DesignRepository> {
  public final javax.inject.Provider<ApiService> apiProvider;
  
  public DesignRepositoryFactory(javax.inject.Provider<ApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }
  
  public static DesignRepositoryFactory create(javax.inject.Provider<ApiService> api) {
    return new DesignRepositoryFactory(api);
  }
  
  public static DesignRepository provideDesignRepository(ApiService api) {
    return new DesignRepository(api);
  }
  
  @Override
  public DesignRepository get() {
    // Builds a new DesignRepository on every call. The recorded Singleton scope is not enforced
    // here, so any reuse depends on whatever wraps this factory.
    return provideDesignRepository(this.apiProvider.get());
  }
}
