/*
 * Dagger members injector for UpdateWorkspace that fills two fields, repository and dispatchers.
 * Each injectMembers call takes one value from each stored provider and assigns them in a fixed
 * order, repository first. The dispatchers binding is selected by the Named qualifier
 * "Dispatchers", which is why the class's qualifier metadata lists javax.inject.Named.
 */
package com.dorderio.app.fragments;

import com.dorderio.app.network.Repository;

import di.AppDispatchers;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Named;
import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata("javax.inject.Named")
public final class UpdateWorkspace_MembersInjector implements MembersInjector<UpdateWorkspace> {
    /**
     * Supplies the repository field. It is read once per injectMembers call.
     */
    public final Provider<Repository> repositoryProvider;

    /**
     * Supplies the dispatchers field, bound under the Named qualifier "Dispatchers" rather than
     * the unqualified AppDispatchers binding.
     */
    public final Provider<AppDispatchers> dispatchersProvider;

    public UpdateWorkspace_MembersInjector(Provider<Repository> repositoryProvider,
            Provider<AppDispatchers> dispatchersProvider) {
        this.repositoryProvider = repositoryProvider;
        this.dispatchersProvider = dispatchersProvider;
    }

    public static MembersInjector<UpdateWorkspace> create(Provider<Repository> repositoryProvider,
            Provider<AppDispatchers> dispatchersProvider) {
        return new UpdateWorkspace_MembersInjector(repositoryProvider, dispatchersProvider);
    }

    @Override
    public void injectMembers(UpdateWorkspace instance) {
        // Repository is fetched and assigned before dispatchers. If fetching the repository
        // throws, dispatchers is never set.
        injectRepository(instance, repositoryProvider.get());
        injectDispatchers(instance, dispatchersProvider.get());
    }

    @InjectedFieldSignature("com.dorderio.app.fragments.UpdateWorkspace.repository")
    public static void injectRepository(UpdateWorkspace instance, Repository repository) {
        instance.repository = repository;
    }

    /**
     * The Named("Dispatchers") annotation marks which qualified binding feeds this field.
     */
    @InjectedFieldSignature("com.dorderio.app.fragments.UpdateWorkspace.dispatchers")
    @Named("Dispatchers")
    public static void injectDispatchers(UpdateWorkspace instance, AppDispatchers dispatchers) {
        // Plain assignment with no null check.
        instance.dispatchers = dispatchers;
    }
}
