package com.dorderio.app.fragments;

import com.dorderio.app.network.Repository;

import di.AppDispatchers;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import eb.b_2;
import eb.c_2;

import z7.g_2;

/**
 * Sets the repository and dispatchers fields of an UpdateWorkspace. Every injectMembers call asks
 * both providers again, so injecting the same instance twice replaces both fields.
 */
@DaggerGenerated
@QualifierMetadata("javax.inject.Named")
public final class UpdateWorkspace_MembersInjector implements g_2<UpdateWorkspace> {
    public final c_2<Repository> repositoryProvider;

    public final c_2<AppDispatchers> dispatchersProvider;

    public UpdateWorkspace_MembersInjector(c_2<Repository> repositoryProvider,
            c_2<AppDispatchers> dispatchersProvider) {
        this.repositoryProvider = repositoryProvider;
        this.dispatchersProvider = dispatchersProvider;
    }

    public static g_2<UpdateWorkspace> create(c_2<Repository> repositoryProvider,
            c_2<AppDispatchers> dispatchersProvider) {
        return new UpdateWorkspace_MembersInjector(repositoryProvider, dispatchersProvider);
    }

    @Override
    public void injectMembers(UpdateWorkspace instance) {
        // The two assignments do not depend on each other. Swapping them only changes the order in
        // which the providers are asked.
        injectRepository(instance, repositoryProvider.get());
        injectDispatchers(instance, dispatchersProvider.get());
    }

    @InjectedFieldSignature("com.dorderio.app.fragments.UpdateWorkspace.repository")
    public static void injectRepository(UpdateWorkspace instance, Repository repository) {
        instance.repository = repository;
    }

    @InjectedFieldSignature("com.dorderio.app.fragments.UpdateWorkspace.dispatchers")
    @b_2("Dispatchers")
    public static void injectDispatchers(UpdateWorkspace instance, AppDispatchers dispatchers) {
        instance.dispatchers = dispatchers;
    }
}
