package com.dorderio.app.activity.main;

import com.dorderio.app.model.FormatsRepository;
import com.dorderio.app.model.SizeRepository;
import com.dorderio.app.network.Repository;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.e_2;

import eb.c_2;

import z7.g_2;

@e_2
@dagger.internal.v_2
public final class ExportActivityMembersInjector implements g_2<ExportActivity> {
    public final c_2<FormatsRepository> formatsRepositoryProvider;

    public final c_2<Repository> repositoryProvider;

    public final c_2<SizeRepository> sizeRepositoryProvider;

    public ExportActivityMembersInjector(c_2<FormatsRepository> formatsRepositoryProvider,
            c_2<Repository> repositoryProvider, c_2<SizeRepository> sizeRepositoryProvider) {
        this.formatsRepositoryProvider = formatsRepositoryProvider;
        this.repositoryProvider = repositoryProvider;
        this.sizeRepositoryProvider = sizeRepositoryProvider;
    }

    /**
     * Static factory. The arguments go to the constructor in the same order.
     */
    public static g_2<ExportActivity> create(c_2<FormatsRepository> formatsRepositoryProvider,
            c_2<Repository> repositoryProvider, c_2<SizeRepository> sizeRepositoryProvider) {
        return new ExportActivityMembersInjector(formatsRepositoryProvider, repositoryProvider, sizeRepositoryProvider);
    }

    /**
     * The method is named injectFormatsRepository, but the field it writes is formatsRepo. The
     * string must name the field.
     */
    @InjectedFieldSignature("com.dorderio.app.activity.main.ExportActivity.formatsRepo")
    public static void injectFormatsRepository(ExportActivity instance, FormatsRepository formatsRepository) {
        instance.formatsRepo = formatsRepository;
    }

    @InjectedFieldSignature("com.dorderio.app.activity.main.ExportActivity.repository")
    public static void injectRepository(ExportActivity instance, Repository repository) {
        instance.repository = repository;
    }

    @InjectedFieldSignature("com.dorderio.app.activity.main.ExportActivity.sizeRepository")
    public static void injectSizeRepository(ExportActivity instance, SizeRepository sizeRepository) {
        instance.sizeRepository = sizeRepository;
    }

    @Override
    public void injectMembers(ExportActivity instance) {
        // Providers are read on each call, formats first, then repository, then size. Earlier
        // values are overwritten.
        injectFormatsRepository(instance, formatsRepositoryProvider.get());
        injectRepository(instance, repositoryProvider.get());
        injectSizeRepository(instance, sizeRepositoryProvider.get());
    }
}
