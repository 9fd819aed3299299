/*
 * Supplies a CacheMediaUseCase built from a map of string keys to Media lists. get reads the map
 * from the provider and hands it to newInstance, which constructs a new use case on each call. The
 * scope metadata tags the binding as fragment scoped.
 */
package com.dorderio.app.domain;

import com.dorderio.app.model.Media;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import java.util.List;
import java.util.Map;

@ScopeMetadata("dagger.hilt.android.scopes.FragmentScoped")
@QualifierMetadata
@DaggerGenerated
public final class MediaUseCaseFactory implements Factory<CacheMediaUseCase> {
  public final Provider<Map<String, List<Media>>> mediaMapProvider;

  public MediaUseCaseFactory(Provider<Map<String, List<Media>>> mediaMapProvider) {
    this.mediaMapProvider = mediaMapProvider;
  }

  @Override
  public CacheMediaUseCase get() {
    // The provider is queried on each call, so every use case gets whatever map the provider
    // returns at that moment.
    return newInstance(mediaMapProvider.get());
  }

  public static MediaUseCaseFactory create(Provider<Map<String, List<Media>>> mediaMapProvider) {
    return new MediaUseCaseFactory(mediaMapProvider);
  }

  public static CacheMediaUseCase newInstance(Map<String, List<Media>> mediaMap) {
    return new CacheMediaUseCase(mediaMap);
  }
}
