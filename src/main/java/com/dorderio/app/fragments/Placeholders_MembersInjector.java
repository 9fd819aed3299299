/*
 * Dagger members injector for Placeholders that sets a single field, formatsRepository. Each
 * injectMembers call asks the stored provider for a value and writes it straight into the
 * instance.
 */
package com.dorderio.app.fragments;

import com.dorderio.app.model.FormatsRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class Placeholders_MembersInjector implements MembersInjector<Placeholders> {
    /**
     * Queried once per injectMembers call. Whether each call returns a new repository depends on
     * the provider's binding.
     */
    public final Provider<FormatsRepository> formatsRepositoryProvider;

    public Placeholders_MembersInjector(Provider<FormatsRepository> formatsRepositoryProvider) {
        this.formatsRepositoryProvider = formatsRepositoryProvider;
    }

    public static MembersInjector<Placeholders> create(Provider<FormatsRepository> formatsRepositoryProvider) {
        return new Placeholders_MembersInjector(formatsRepositoryProvider);
    }

    @Override
    public void injectMembers(Placeholders instance) {
        // The provider is called here, at injection time, rather than when the injector is
        // created.
        injectFormatsRepository(instance, formatsRepositoryProvider.get());
    }

    @InjectedFieldSignature("com.dorderio.app.fragments.Placeholders.formatsRepository")
    public static void injectFormatsRepository(Placeholders instance,
            FormatsRepository formatsRepository) {
        // Direct field write with no null check, so a null from the provider is stored as null.
        instance.formatsRepository = formatsRepository;
    }
}
