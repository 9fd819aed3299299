/*
 * Assembles a SearchOptionsUseCase from a repository, an UpdateDataAgeUseCase and a
 * CacheMediaUseCase, each taken from its own provider. get resolves all three and passes them to
 * newInstance, which builds a new use case per call. The type parameter T, bounded by Media, is
 * chosen by whoever calls create or newInstance, and none of the three providers depends on it.
 */
package com.dorderio.app.domain;

import com.dorderio.app.model.Media;
import com.dorderio.app.network.Repository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("dagger.hilt.android.scopes.FragmentScoped")
@QualifierMetadata
@DaggerGenerated
public final class SearchOptionsUseCaseFactory<T extends Media> implements Factory<SearchOptionsUseCase<T>> {
  public final Provider<Repository> repositoryProvider;

  public final Provider<UpdateDataAgeUseCase> configUseCaseProvider;

  public final Provider<CacheMediaUseCase> mediaUseCaseProvider;

  public SearchOptionsUseCaseFactory(Provider<Repository> repositoryProvider,
      Provider<UpdateDataAgeUseCase> configUseCaseProvider,
      Provider<CacheMediaUseCase> mediaUseCaseProvider) {
    this.repositoryProvider = repositoryProvider;
    this.configUseCaseProvider = configUseCaseProvider;
    this.mediaUseCaseProvider = mediaUseCaseProvider;
  }

  @Override
  public SearchOptionsUseCase<T> get() {
    // Java evaluates the arguments left to right, so the repository provider is queried first and
    // the media provider last; if one throws, the providers after it are not called.
    return newInstance(repositoryProvider.get(), configUseCaseProvider.get(), mediaUseCaseProvider.get());
  }

  public static <T extends Media> SearchOptionsUseCaseFactory<T> create(
      Provider<Repository> repositoryProvider, Provider<UpdateDataAgeUseCase> configUseCaseProvider,
      Provider<CacheMediaUseCase> mediaUseCaseProvider) {
    // Returns a new factory on each call; the type argument comes only from the call site, since
    // no argument carries T.
    return new SearchOptionsUseCaseFactory<T>(repositoryProvider, configUseCaseProvider, mediaUseCaseProvider);
  }

  public static <T extends Media> SearchOptionsUseCase<T> newInstance(Repository repository,
      UpdateDataAgeUseCase configUseCase, CacheMediaUseCase mediaUseCase) {
    return new SearchOptionsUseCase<T>(repository, configUseCase, mediaUseCase);
  }
}
