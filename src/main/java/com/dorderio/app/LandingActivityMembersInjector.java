package com.dorderio.app;

import com.dorderio.app.model.FormatsRepository;
import com.dorderio.app.network.UserRepository;

import dagger.internal.v_2;

import eb.b_2;

import kotlinx.coroutines.CoroutineScope;

/**
 * Assigns LandingActivity's fields directly, so applicationScope, formatsRepository and
 * userRepository must stay non-private within this package.
 */
@dagger.internal.e_2
@v_2("javax.inject.Named")
public final class LandingActivityMembersInjector implements z7.g_2<LandingActivity> {
  public final eb.c_2<CoroutineScope> applicationScopeProvider;

  public final eb.c_2<FormatsRepository> formatsRepositoryProvider;

  public final eb.c_2<UserRepository> userRepositoryProvider;

  public LandingActivityMembersInjector(
      eb.c_2<CoroutineScope> applicationScopeProvider,
      eb.c_2<FormatsRepository> formatsRepositoryProvider,
      eb.c_2<UserRepository> userRepositoryProvider) {
    this.applicationScopeProvider = applicationScopeProvider;
    this.formatsRepositoryProvider = formatsRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  /**
   * Static counterpart of the constructor that takes the providers in the same order.
   */
  public static z7.g_2<LandingActivity> create(
      eb.c_2<CoroutineScope> applicationScopeProvider,
      eb.c_2<FormatsRepository> formatsRepositoryProvider,
      eb.c_2<UserRepository> userRepositoryProvider) {
    return new LandingActivityMembersInjector(applicationScopeProvider, formatsRepositoryProvider, userRepositoryProvider);
  }

  /**
   * Calls each provider's get() exactly once for every instance injected.
   */
  @Override
  public void injectMembers(LandingActivity instance) {
    injectApplicationScope(instance, applicationScopeProvider.get());
    injectFormatsRepository(instance, formatsRepositoryProvider.get());
    injectUserRepository(instance, userRepositoryProvider.get());
  }

  /**
   * Like the other setters, this only assigns. A null from the provider is stored as it is, with
   * no check.
   */
  @b_2("ApplicationScope")
  @dagger.internal.k_2("com.dorderio.app.LandingActivity.applicationScope")
  public static void injectApplicationScope(LandingActivity instance,
      CoroutineScope applicationScope) {
    instance.applicationScope = applicationScope;
  }

  @dagger.internal.k_2("com.dorderio.app.LandingActivity.formatsRepository")
  public static void injectFormatsRepository(LandingActivity instance,
      FormatsRepository formatsRepository) {
    instance.formatsRepository = formatsRepository;
  }

  @dagger.internal.k_2("com.dorderio.app.LandingActivity.userRepository")
  public static void injectUserRepository(LandingActivity instance,
      UserRepository userRepository) {
    instance.userRepository = userRepository;
  }
}
