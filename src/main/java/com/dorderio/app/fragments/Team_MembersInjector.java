/*
 * Dagger members injector for Team that sets a single field, userRepository. injectMembers asks
 * the stored provider for a value and assigns it straight into the instance.
 */
package com.dorderio.app.fragments;

import com.dorderio.app.network.UserRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class Team_MembersInjector implements MembersInjector<Team> {
    /**
     * Read once for each injectMembers call. The binding decides whether the same repository is
     * returned each time.
     */
    public final Provider<UserRepository> userRepositoryProvider;

    public Team_MembersInjector(Provider<UserRepository> userRepositoryProvider) {
        this.userRepositoryProvider = userRepositoryProvider;
    }

    public static MembersInjector<Team> create(Provider<UserRepository> userRepositoryProvider) {
        return new Team_MembersInjector(userRepositoryProvider);
    }

    @Override
    public void injectMembers(Team instance) {
        // The value is obtained at injection time, not when the injector is built.
        injectUserRepository(instance, userRepositoryProvider.get());
    }

    @InjectedFieldSignature("com.dorderio.app.fragments.Team.userRepository")
    public static void injectUserRepository(Team instance, UserRepository userRepository) {
        // Plain field assignment with no check, so a null value would be stored as given.
        instance.userRepository = userRepository;
    }
}
