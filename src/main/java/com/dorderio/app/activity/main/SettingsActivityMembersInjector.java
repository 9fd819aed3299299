/*
 * Assigns the user and general repository fields of a SettingsActivity. Providers for both are
 * fixed at construction. On each injectMembers call they are queried, and their values go to two
 * static setters that can also be called on their own. Any one instance uses the same providers
 * for every activity it injects.
 */
package com.dorderio.app.activity.main;

import com.dorderio.app.network.Repository;
import com.dorderio.app.network.UserRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@QualifierMetadata
@DaggerGenerated
public final class SettingsActivityMembersInjector implements MembersInjector<SettingsActivity> {
  public final Provider<UserRepository> userRepositoryProvider;

  public final Provider<Repository> repositoryProvider;

  public SettingsActivityMembersInjector(Provider<UserRepository> userRepositoryProvider,
      Provider<Repository> repositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<SettingsActivity> create(
      Provider<UserRepository> userRepositoryProvider, Provider<Repository> repositoryProvider) {
    // Takes the providers in constructor order: user, then repository.
    return new SettingsActivityMembersInjector(userRepositoryProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(SettingsActivity instance) {
    // The user repository is set before the general one, the reverse of the setters' declaration
    // order; if the second get throws, userRepository is already assigned.
    injectUserRepository(instance, userRepositoryProvider.get());
    injectRepository(instance, repositoryProvider.get());
  }

  @InjectedFieldSignature("com.dorderio.app.activity.main.SettingsActivity.repository")
  public static void injectRepository(SettingsActivity instance, Repository repository) {
    // Plain assignment with no null check, so a null repository is stored as is.
    instance.repository = repository;
  }

  @InjectedFieldSignature("com.dorderio.app.activity.main.SettingsActivity.userRepository")
  public static void injectUserRepository(SettingsActivity instance,
      UserRepository userRepository) {
    instance.userRepository = userRepository;
  }
}
