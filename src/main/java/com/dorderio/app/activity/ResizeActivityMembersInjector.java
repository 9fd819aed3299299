/*
 * Fills a ResizeActivity's formatsRepository and sizeRepository fields from two Dagger providers.
 * The static create factory wraps the providers in an injector. Calling injectMembers takes one
 * value from each provider and passes it to the matching static setter. The setters can also be
 * called alone.
 */
package com.dorderio.app.activity;

import com.dorderio.app.model.FormatsRepository;
import com.dorderio.app.model.SizeRepository;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class ResizeActivityMembersInjector implements MembersInjector<ResizeActivity> {
    public final javax.inject.Provider<FormatsRepository> formatsRepositoryProvider;

    public final javax.inject.Provider<SizeRepository> sizeRepositoryProvider;

    /**
     * Only stores the providers. Nothing is fetched until injectMembers runs.
     */
    public ResizeActivityMembersInjector(javax.inject.Provider<FormatsRepository> formatsRepositoryProvider,
            javax.inject.Provider<SizeRepository> sizeRepositoryProvider) {
        this.formatsRepositoryProvider = formatsRepositoryProvider;
        this.sizeRepositoryProvider = sizeRepositoryProvider;
    }

    public static MembersInjector<ResizeActivity> create(javax.inject.Provider<FormatsRepository> formatsRepositoryProvider,
            javax.inject.Provider<SizeRepository> sizeRepositoryProvider) {
        return new ResizeActivityMembersInjector(formatsRepositoryProvider, sizeRepositoryProvider);
    }

    /**
     * Assigns the field directly, so ResizeActivity.formatsRepository must remain visible to this
     * package. Making the field private stops this class from compiling.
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
        // Sets formatsRepository first and sizeRepository second. If a provider's get throws, any
        // field set after that point keeps its old value.
        injectFormatsRepository(instance, formatsRepositoryProvider.get());
        injectSizeRepository(instance, sizeRepositoryProvider.get());
    }
}
