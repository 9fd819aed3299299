package com.dorderio.app.fragments;

import com.dorderio.app.model.FormatsRepository;
import com.dorderio.app.model.SizeRepository;
import com.dorderio.app.network.UserRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import eb.b_2;
import eb.c_2;

import z7.g_2;

@DaggerGenerated
@QualifierMetadata("javax.inject.Named")
public final class UserProjects_MembersInjector implements g_2<UserProjects> {
    public final c_2<kotlinx.coroutines.CoroutineScope> appScopeProvider;

    public final c_2<FormatsRepository> formatsRepositoryProvider;

    public final c_2<SizeRepository> sizeRepositoryProvider;

    public final c_2<UserRepository> usersRepositoryProvider;

    public UserProjects_MembersInjector(c_2<kotlinx.coroutines.CoroutineScope> appScopeProvider,
            c_2<FormatsRepository> formatsRepositoryProvider,
            c_2<SizeRepository> sizeRepositoryProvider,
            c_2<UserRepository> usersRepositoryProvider) {
        this.appScopeProvider = appScopeProvider;
        this.formatsRepositoryProvider = formatsRepositoryProvider;
        this.sizeRepositoryProvider = sizeRepositoryProvider;
        this.usersRepositoryProvider = usersRepositoryProvider;
    }

    public static g_2<UserProjects> create(
            c_2<kotlinx.coroutines.CoroutineScope> appScopeProvider,
            c_2<FormatsRepository> formatsRepositoryProvider,
            c_2<SizeRepository> sizeRepositoryProvider,
            c_2<UserRepository> usersRepositoryProvider) {
        return new UserProjects_MembersInjector(appScopeProvider, formatsRepositoryProvider, sizeRepositoryProvider, usersRepositoryProvider);
    }

    @Override
    public void injectMembers(UserProjects instance) {
        // The four assignments do not depend on each other. Their order only decides which
        // provider is asked first.
        injectAppScope(instance, appScopeProvider.get());
        injectFormatsRepository(instance, formatsRepositoryProvider.get());
        injectSizeRepository(instance, sizeRepositoryProvider.get());
        injectUsersRepository(instance, usersRepositoryProvider.get());
    }

    @InjectedFieldSignature("com.dorderio.app.fragments.UserProjects.appScope")
    @b_2("ApplicationScope")
    public static void injectAppScope(UserProjects instance, kotlinx.coroutines.CoroutineScope appScope) {
        // Assigns the field directly, so UserProjects.appScope must stay visible to this package.
        instance.appScope = appScope;
    }

    @InjectedFieldSignature("com.dorderio.app.fragments.UserProjects.formatsRepository")
    public static void injectFormatsRepository(UserProjects instance,
            FormatsRepository formatsRepository) {
        // Assigns the field directly, so formatsRepository must stay visible to this package.
        instance.formatsRepository = formatsRepository;
    }

    @InjectedFieldSignature("com.dorderio.app.fragments.UserProjects.sizeRepository")
    public static void injectSizeRepository(UserProjects instance, SizeRepository sizeRepository) {
        // Assigns the field directly, so sizeRepository must stay visible to this package.
        instance.sizeRepository = sizeRepository;
    }

    @InjectedFieldSignature("com.dorderio.app.fragments.UserProjects.usersRepository")
    public static void injectUsersRepository(UserProjects instance,
            UserRepository usersRepository) {
        // Assigns the field directly, so usersRepository must stay visible to this package.
        instance.usersRepository = usersRepository;
    }
}
