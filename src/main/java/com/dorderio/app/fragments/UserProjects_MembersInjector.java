/*
 * Dagger members injector for UserProjects that fills four fields: an application coroutine scope
 * and three repositories. Each injectMembers call pulls one value from every stored provider and
 * assigns it through a matching static method. The assignments always run in the order appScope,
 * formatsRepository, sizeRepository, usersRepository. The scope is the only qualified dependency;
 * its binding is chosen by the Named qualifier "ApplicationScope", which is why the class's
 * qualifier metadata lists javax.inject.Named.
 */
package com.dorderio.app.fragments;

import com.dorderio.app.model.FormatsRepository;
import com.dorderio.app.model.SizeRepository;
import com.dorderio.app.network.UserRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Named;
import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata("javax.inject.Named")
public final class UserProjects_MembersInjector implements MembersInjector<UserProjects> {
    /**
     * Feeds appScope. It must be bound under Named("ApplicationScope"), not as an unqualified
     * CoroutineScope.
     */
    public final Provider<kotlinx.coroutines.CoroutineScope> appScopeProvider;

    public final Provider<FormatsRepository> formatsRepositoryProvider;

    public final Provider<SizeRepository> sizeRepositoryProvider;

    /**
     * Feeds the field named usersRepository, not userRepository as used on Team.
     */
    public final Provider<UserRepository> usersRepositoryProvider;

    /**
     * The argument order must match create and the providers' use in injectMembers, since all four
     * are positional.
     */
    public UserProjects_MembersInjector(Provider<kotlinx.coroutines.CoroutineScope> appScopeProvider,
            Provider<FormatsRepository> formatsRepositoryProvider,
            Provider<SizeRepository> sizeRepositoryProvider,
            Provider<UserRepository> usersRepositoryProvider) {
        this.appScopeProvider = appScopeProvider;
        this.formatsRepositoryProvider = formatsRepositoryProvider;
        this.sizeRepositoryProvider = sizeRepositoryProvider;
        this.usersRepositoryProvider = usersRepositoryProvider;
    }

    public static MembersInjector<UserProjects> create(
            Provider<kotlinx.coroutines.CoroutineScope> appScopeProvider,
            Provider<FormatsRepository> formatsRepositoryProvider,
            Provider<SizeRepository> sizeRepositoryProvider,
            Provider<UserRepository> usersRepositoryProvider) {
        // Passes the providers through in the same order as the constructor.
        return new UserProjects_MembersInjector(appScopeProvider, formatsRepositoryProvider, sizeRepositoryProvider, usersRepositoryProvider);
    }

    @Override
    public void injectMembers(UserProjects instance) {
        // Each provider is read once, in field order. An exception from an earlier provider leaves
        // the later fields unset.
        injectAppScope(instance, appScopeProvider.get());
        injectFormatsRepository(instance, formatsRepositoryProvider.get());
        injectSizeRepository(instance, sizeRepositoryProvider.get());
        injectUsersRepository(instance, usersRepositoryProvider.get());
    }

    /**
     * The Named("ApplicationScope") qualifier selects which CoroutineScope binding is injected
     * here.
     */
    @InjectedFieldSignature("com.dorderio.app.fragments.UserProjects.appScope")
    @Named("ApplicationScope")
    public static void injectAppScope(UserProjects instance, kotlinx.coroutines.CoroutineScope appScope) {
        // Direct field write, so the scope value is stored exactly as the provider returned it.
        instance.appScope = appScope;
    }

    @InjectedFieldSignature("com.dorderio.app.fragments.UserProjects.formatsRepository")
    public static void injectFormatsRepository(UserProjects instance,
            FormatsRepository formatsRepository) {
        instance.formatsRepository = formatsRepository;
    }

    @InjectedFieldSignature("com.dorderio.app.fragments.UserProjects.sizeRepository")
    public static void injectSizeRepository(UserProjects instance, SizeRepository sizeRepository) {
        instance.sizeRepository = sizeRepository;
    }

    @InjectedFieldSignature("com.dorderio.app.fragments.UserProjects.usersRepository")
    public static void injectUsersRepository(UserProjects instance,
            UserRepository usersRepository) {
        // Plain assignment with no null check; whatever the provider returns is stored.
        instance.usersRepository = usersRepository;
    }
}
