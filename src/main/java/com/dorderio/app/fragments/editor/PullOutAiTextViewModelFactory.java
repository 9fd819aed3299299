/*
 * Builds a PullOutAiTextViewModel from five providers: a saved state handle, a repository, a
 * config repository, analytics and utilities. get takes one value from each provider at call time
 * and passes them in order to newInstance, which calls the view model constructor, and create only
 * calls this factory's constructor. Nothing is cached, so every get call returns a new view model.
 */
package com.dorderio.app.fragments.editor;

import androidx.lifecycle.SavedStateHandle;

import com.dorderio.app.network.ConfigRepository;
import com.dorderio.app.network.Repository;
import com.dorderio.app.utilities.Analytics;
import com.dorderio.app.utilities.Utilities;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PullOutAiTextViewModelFactory implements Factory<PullOutAiTextViewModel> {
  public final Provider<SavedStateHandle> savedStateHandleProvider;

  public final Provider<Repository> repositoryProvider;

  /**
   * It provides a ConfigRepository and fills the constructor's third parameter, named
   * networkService.
   */
  public final Provider<ConfigRepository> networkServiceProvider;

  public final Provider<Analytics> analyticsProvider;

  public final Provider<Utilities> utilitiesProvider;

  public PullOutAiTextViewModelFactory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Repository> repositoryProvider, Provider<ConfigRepository> networkServiceProvider,
      Provider<Analytics> analyticsProvider, Provider<Utilities> utilitiesProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.networkServiceProvider = networkServiceProvider;
    this.analyticsProvider = analyticsProvider;
    this.utilitiesProvider = utilitiesProvider;
  }

  @Override
  public PullOutAiTextViewModel get() {
    // Java evaluates the arguments left to right, so the providers are queried in field order; an
    // exception from one stops the rest and no view model is built.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), networkServiceProvider.get(), analyticsProvider.get(), utilitiesProvider.get());
  }

  public static PullOutAiTextViewModelFactory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Repository> repositoryProvider, Provider<ConfigRepository> networkServiceProvider,
      Provider<Analytics> analyticsProvider, Provider<Utilities> utilitiesProvider) {
    return new PullOutAiTextViewModelFactory(savedStateHandleProvider, repositoryProvider, networkServiceProvider, analyticsProvider, utilitiesProvider);
  }

  public static PullOutAiTextViewModel newInstance(SavedStateHandle savedStateHandle,
      Repository repository, ConfigRepository networkService, Analytics analytics,
      Utilities utilities) {
    // Static, so a view model can be built from values the caller already holds, without going
    // through any providers.
    return new PullOutAiTextViewModel(savedStateHandle, repository, networkService, analytics, utilities);
  }
}
