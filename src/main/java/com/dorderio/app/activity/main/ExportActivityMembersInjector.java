/*
 * Fills the format, general and size repository fields of an ExportActivity from three Dagger
 * providers. The create factory builds the injector. injectMembers asks each provider once per
 * call and routes each value through a static setter that writes the field directly.
 */
package com.dorderio.app.activity.main;

import com.dorderio.app.model.FormatsRepository;
import com.dorderio.app.model.SizeRepository;
import com.dorderio.app.network.Repository;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@dagger.internal.QualifierMetadata
public final class ExportActivityMembersInjector implements MembersInjector<ExportActivity> {
    public final Provider<FormatsRepository> formatsRepositoryProvider;

    public final Provider<Repository> repositoryProvider;

    public final Provider<SizeRepository> sizeRepositoryProvider;

    /**
     * Saves the providers as given. Construction triggers no lookups.
     */
    public ExportActivityMembersInjector(Provider<FormatsRepository> formatsRepositoryProvider,
            Provider<Repository> repositoryProvider, Provider<SizeRepository> sizeRepositoryProvider) {
        this.formatsRepositoryProvider = formatsRepositoryProvider;
        this.repositoryProvider = repositoryProvider;
        this.sizeRepositoryProvider = sizeRepositoryProvider;
    }

    public static MembersInjector<ExportActivity> create(Provider<FormatsRepository> formatsRepositoryProvider,
            Provider<Repository> repositoryProvider, Provider<SizeRepository> sizeRepositoryProvider) {
        return new ExportActivityMembersInjector(formatsRepositoryProvider, repositoryProvider, sizeRepositoryProvider);
    }

    /**
     * The method is named for the repository, but it writes the field formatsRepo, which is the
     * name the annotation records. Renaming that field means updating both the assignment and the
     * annotation.
     */
    @InjectedFieldSignature("com.dorderio.app.activity.main.ExportActivity.formatsRepo")
    public static void injectFormatsRepository(ExportActivity instance, FormatsRepository formatsRepository) {
        instance.formatsRepo = formatsRepository;
    }

    @InjectedFieldSignature("com.dorderio.app.activity.main.ExportActivity.repository")
    public static void injectRepository(ExportActivity instance, Repository repository) {
        instance.repository = repository;
    }

    /**
     * Like the other setters, this needs ExportActivity.sizeRepository to stay reachable from this
     * package.
     */
    @InjectedFieldSignature("com.dorderio.app.activity.main.ExportActivity.sizeRepository")
    public static void injectSizeRepository(ExportActivity instance, SizeRepository sizeRepository) {
        instance.sizeRepository = sizeRepository;
    }

    @Override
    public void injectMembers(ExportActivity instance) {
        // Fetches and sets formatsRepo, then repository, then sizeRepository. If a provider fails,
        // every field after it is left as it was.
        injectFormatsRepository(instance, formatsRepositoryProvider.get());
        injectRepository(instance, repositoryProvider.get());
        injectSizeRepository(instance, sizeRepositoryProvider.get());
    }
}
