/*
 * Fills a TemplateAutomationActivity's repository and userRepository fields from two Dagger
 * providers. The create factory builds the injector. injectMembers fetches one value from each
 * provider per call and routes it through the matching static setter. Those setters write straight
 * into package-visible fields.
 */
package com.dorderio.app.activity;

import com.dorderio.app.network.Repository;
import com.dorderio.app.network.UserRepository;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class TemplateAutomationActivityMembersInjector implements MembersInjector<TemplateAutomationActivity> {
    public final javax.inject.Provider<Repository> repositoryProvider;

    public final javax.inject.Provider<UserRepository> userRepositoryProvider;

    /**
     * Keeps the providers without calling them, so building the injector fetches no dependencies.
     */
    public TemplateAutomationActivityMembersInjector(javax.inject.Provider<Repository> repositoryProvider,
            javax.inject.Provider<UserRepository> userRepositoryProvider) {
        this.repositoryProvider = repositoryProvider;
        this.userRepositoryProvider = userRepositoryProvider;
    }

    public static MembersInjector<TemplateAutomationActivity> create(javax.inject.Provider<Repository> repositoryProvider,
            javax.inject.Provider<UserRepository> userRepositoryProvider) {
        return new TemplateAutomationActivityMembersInjector(repositoryProvider, userRepositoryProvider);
    }

    /**
     * A direct field write, so TemplateAutomationActivity.repository must not become private. The
     * annotation string names the field this setter targets.
     */
    @InjectedFieldSignature("com.dorderio.app.activity.TemplateAutomationActivity.repository")
    public static void injectRepository(TemplateAutomationActivity instance, Repository repository) {
        instance.repository = repository;
    }

    @InjectedFieldSignature("com.dorderio.app.activity.TemplateAutomationActivity.userRepository")
    public static void injectUserRepository(TemplateAutomationActivity instance, UserRepository userRepository) {
        instance.userRepository = userRepository;
    }

    @Override
    public void injectMembers(TemplateAutomationActivity instance) {
        // Sets repository before userRepository. An exception from the first provider leaves
        // userRepository untouched.
        injectRepository(instance, repositoryProvider.get());
        injectUserRepository(instance, userRepositoryProvider.get());
    }
}
