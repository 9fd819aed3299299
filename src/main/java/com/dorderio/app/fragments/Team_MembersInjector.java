package com.dorderio.app.fragments;

import com.dorderio.app.network.UserRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import eb.c_2;

import z7.g_2;

@DaggerGenerated
@QualifierMetadata
public final class Team_MembersInjector implements g_2<Team> {
    public final c_2<UserRepository> userRepositoryProvider;

    public Team_MembersInjector(c_2<UserRepository> userRepositoryProvider) {
        this.userRepositoryProvider = userRepositoryProvider;
    }

    public static g_2<Team> create(c_2<UserRepository> userRepositoryProvider) {
        return new Team_MembersInjector(userRepositoryProvider);
    }

    @Override
    public void injectMembers(Team instance) {
        injectUserRepository(instance, userRepositoryProvider.get());
    }

    @InjectedFieldSignature("com.dorderio.app.fragments.Team.userRepository")
    public static void injectUserRepository(Team instance, UserRepository userRepository) {
        // Assigns the field directly, so Team.userRepository must stay visible to this package.
        instance.userRepository = userRepository;
    }
}
