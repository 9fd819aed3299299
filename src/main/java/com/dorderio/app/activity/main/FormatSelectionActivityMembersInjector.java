/*
 * Fills three repository fields of a FormatSelectionActivity (formats, general and size) from
 * providers stored at construction. injectMembers draws one value from each provider and passes it
 * to the matching static setter. The setters only assign, so they can also be called on their own
 * when a single field needs setting. Because the provider fields are final, the same three
 * providers serve every activity this injector handles.
 */
package com.dorderio.app.activity.main;

import com.dorderio.app.model.FormatsRepository;
import com.dorderio.app.model.SizeRepository;
import com.dorderio.app.network.Repository;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@QualifierMetadata
@DaggerGenerated
public final class FormatSelectionActivityMembersInjector implements MembersInjector<FormatSelectionActivity> {
  /**
   * Queried on each injectMembers call; being final, it is never replaced after construction.
   */
  public final Provider<FormatsRepository> formatsRepositoryProvider;

  public final Provider<Repository> repositoryProvider;

  public final Provider<SizeRepository> sizeRepositoryProvider;

  public FormatSelectionActivityMembersInjector(Provider<FormatsRepository> formatsRepositoryProvider,
      Provider<Repository> repositoryProvider, Provider<SizeRepository> sizeRepositoryProvider) {
    this.formatsRepositoryProvider = formatsRepositoryProvider;
    this.repositoryProvider = repositoryProvider;
    this.sizeRepositoryProvider = sizeRepositoryProvider;
  }

  public static MembersInjector<FormatSelectionActivity> create(
      Provider<FormatsRepository> formatsRepositoryProvider, Provider<Repository> repositoryProvider,
      Provider<SizeRepository> sizeRepositoryProvider) {
    // Same as calling the constructor; the providers must be passed in the same order: formats,
    // then repository, then size.
    return new FormatSelectionActivityMembersInjector(formatsRepositoryProvider, repositoryProvider, sizeRepositoryProvider);
  }

  @Override
  public void injectMembers(FormatSelectionActivity instance) {
    // The providers are resolved in this order, formats, then repository, then size, so if a later
    // get throws, the fields set before it remain assigned.
    injectFormatsRepository(instance, formatsRepositoryProvider.get());
    injectRepository(instance, repositoryProvider.get());
    injectSizeRepository(instance, sizeRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.dorderio.app.activity.main.FormatSelectionActivity.formatsRepository")
  public static void injectFormatsRepository(FormatSelectionActivity instance,
      FormatsRepository formatsRepository) {
    // Plain assignment with no null check, so a null argument leaves the field null.
    instance.formatsRepository = formatsRepository;
  }

  @InjectedFieldSignature("com.dorderio.app.activity.main.FormatSelectionActivity.repository")
  public static void injectRepository(FormatSelectionActivity instance, Repository repository) {
    instance.repository = repository;
  }

  @InjectedFieldSignature("com.dorderio.app.activity.main.FormatSelectionActivity.sizeRepository")
  public static void injectSizeRepository(FormatSelectionActivity instance,
      SizeRepository sizeRepository) {
    instance.sizeRepository = sizeRepository;
  }
}
