/*
 * Populates four repository fields of a MainActivity: general, config, user and formats. The
 * constructor and create keep one provider per field, and injectMembers draws a value from each
 * and passes it to that field's static setter. The setters are plain assignments and can be called
 * separately when only one field must be set. The providers are final, so every activity injected
 * by one instance uses the same four providers.
 */
package com.dorderio.app.activity.main;

import com.dorderio.app.model.FormatsRepository;
import com.dorderio.app.network.ConfigRepository;
import com.dorderio.app.network.Repository;
import com.dorderio.app.network.UserRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@QualifierMetadata
@DaggerGenerated
public final class MainActivityMembersInjector implements MembersInjector<MainActivity> {
  /**
   * Kept for the injector's lifetime; each injectMembers call asks the provider again rather than
   * reusing an earlier value.
   */
  public final Provider<Repository> repositoryProvider;

  public final Provider<ConfigRepository> configRepositoryProvider;

  public final Provider<UserRepository> userRepositoryProvider;

  public final Provider<FormatsRepository> formatsRepositoryProvider;

  public MainActivityMembersInjector(Provider<Repository> repositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider, Provider<UserRepository> userRepositoryProvider,
      Provider<FormatsRepository> formatsRepositoryProvider) {
    this.repositoryProvider = repositoryProvider;
    this.configRepositoryProvider = configRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.formatsRepositoryProvider = formatsRepositoryProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<Repository> repositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider, Provider<UserRepository> userRepositoryProvider,
      Provider<FormatsRepository> formatsRepositoryProvider) {
    // The argument order must match the constructor's: repository, config, user, formats.
    return new MainActivityMembersInjector(repositoryProvider, configRepositoryProvider, userRepositoryProvider, formatsRepositoryProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Fields are set in provider order, not in the order the setters are declared; if a later get
    // throws, the fields already set stay assigned.
    injectRepository(instance, repositoryProvider.get());
    injectConfigRepository(instance, configRepositoryProvider.get());
    injectUserRepository(instance, userRepositoryProvider.get());
    injectFormatsRepository(instance, formatsRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.dorderio.app.activity.main.MainActivity.configRepository")
  public static void injectConfigRepository(MainActivity instance,
      ConfigRepository configRepository) {
    // Only assigns, with no null check, so passing null clears the field.
    instance.configRepository = configRepository;
  }

  @InjectedFieldSignature("com.dorderio.app.activity.main.MainActivity.formatsRepository")
  public static void injectFormatsRepository(MainActivity instance,
      FormatsRepository formatsRepository) {
    instance.formatsRepository = formatsRepository;
  }

  @InjectedFieldSignature("com.dorderio.app.activity.main.MainActivity.repository")
  public static void injectRepository(MainActivity instance, Repository repository) {
    instance.repository = repository;
  }

  @InjectedFieldSignature("com.dorderio.app.activity.main.MainActivity.userRepository")
  public static void injectUserRepository(MainActivity instance,
      UserRepository userRepository) {
    instance.userRepository = userRepository;
  }
}
