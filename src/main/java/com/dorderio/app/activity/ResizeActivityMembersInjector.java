package com.dorderio.app.activity;

import com.dorderio.app.model.FormatsRepository;
import com.dorderio.app.model.SizeRepository;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.e_2;
import dagger.internal.v_2;

import z7.g_2;

@e_2
@v_2
public final class ResizeActivityMembersInjector implements g_2<ResizeActivity> {
    public final eb.c_2<FormatsRepository> formatsRepositoryProvider;

    public final eb.c_2<SizeRepository> sizeRepositoryProvider;

    public ResizeActivityMembersInjector(eb.c_2<FormatsRepository> formatsRepositoryProvider,
            eb.c_2<SizeRepository> sizeRepositoryProvider) {
        this.formatsRepositoryProvider = formatsRepositoryProvider;
        this.sizeRepositoryProvider = sizeRepositoryProvider;
    }

    /**
     * Static factory, equivalent to calling the constructor with both providers.
     */
    public static g_2<ResizeActivity> create(eb.c_2<FormatsRepository> formatsRepositoryProvider,
            eb.c_2<SizeRepository> sizeRepositoryProvider) {
        return new ResizeActivityMembersInjector(formatsRepositoryProvider, sizeRepositoryProvider);
    }

    /**
     * The field path must match the field written below.
     */
    @InjectedFieldSignature("com.dorderio.app.activity.ResizeActivity.formatsRepository")
    public static void injectFormatsRepository(ResizeActivity instance, FormatsRepository formatsRepository) {
        instance.formatsRepository = formatsRepository;
    }

    @InjectedFieldSignature("com.dorderio.app.activity.ResizeActivity.sizeRepository")
    public static void injectSizeRepository(ResizeActivity instance, SizeRepository sizeRepository) {
        instance.sizeRepository = sizeRepository;
    }

    @Override
    public void injectMembers(ResizeActivity instance) {
        // Providers are read on every call, formats before size. Existing field values are
        // overwritten.
        injectFormatsRepository(instance, formatsRepositoryProvider.get());
        injectSizeRepository(instance, sizeRepositoryProvider.get());
    }
}
