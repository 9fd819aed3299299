package com.dorderio.app.fragments;

import com.dorderio.app.model.FormatsRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import eb.c_2;

import z7.g_2;

@DaggerGenerated
@QualifierMetadata
public final class Placeholders_MembersInjector implements g_2<Placeholders> {
    public final c_2<FormatsRepository> formatsRepositoryProvider;

    public Placeholders_MembersInjector(c_2<FormatsRepository> formatsRepositoryProvider) {
        this.formatsRepositoryProvider = formatsRepositoryProvider;
    }

    public static g_2<Placeholders> create(c_2<FormatsRepository> formatsRepositoryProvider) {
        return new Placeholders_MembersInjector(formatsRepositoryProvider);
    }

    @Override
    public void injectMembers(Placeholders instance) {
        injectFormatsRepository(instance, formatsRepositoryProvider.get());
    }

    @InjectedFieldSignature("com.dorderio.app.fragments.Placeholders.formatsRepository")
    public static void injectFormatsRepository(Placeholders instance,
            FormatsRepository formatsRepository) {
        // Assigns the field directly, so it must stay visible to this package.
        instance.formatsRepository = formatsRepository;
    }
}
