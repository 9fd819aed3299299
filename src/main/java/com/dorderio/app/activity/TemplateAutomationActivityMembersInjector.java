package com.dorderio.app.activity;

import com.dorderio.app.network.Repository;
import com.dorderio.app.network.UserRepository;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.e_2;
import dagger.internal.v_2;

import z7.g_2;

@e_2
@v_2
public final class TemplateAutomationActivityMembersInjector implements g_2<TemplateAutomationActivity> {
    public final eb.c_2<Repository> repositoryProvider;

    public final eb.c_2<UserRepository> userRepositoryProvider;

    public TemplateAutomationActivityMembersInjector(eb.c_2<Repository> repositoryProvider,
            eb.c_2<UserRepository> userRepositoryProvider) {
        this.repositoryProvider = repositoryProvider;
        this.userRepositoryProvider = userRepositoryProvider;
    }

    public static g_2<TemplateAutomationActivity> create(eb.c_2<Repository> repositoryProvider,
            eb.c_2<UserRepository> userRepositoryProvider) {
        return new TemplateAutomationActivityMembersInjector(repositoryProvider, userRepositoryProvider);
    }

    /**
     * The string names the field this method writes and must keep matching it.
     */
    @InjectedFieldSignature("com.dorderio.app.activity.TemplateAutomationActivity.repository")
    public static void injectRepository(TemplateAutomationActivity instance, Repository repository) {
        // Overwrites any earlier value. A null argument is stored as is.
        instance.repository = repository;
    }

    @InjectedFieldSignature("com.dorderio.app.activity.TemplateAutomationActivity.userRepository")
    public static void injectUserRepository(TemplateAutomationActivity instance, UserRepository userRepository) {
        instance.userRepository = userRepository;
    }

    @Override
    public void injectMembers(TemplateAutomationActivity instance) {
        // Each call reads both providers again, in this order: repository first, then
        // userRepository.
        injectRepository(instance, repositoryProvider.get());
        injectUserRepository(instance, userRepositoryProvider.get());
    }
}
