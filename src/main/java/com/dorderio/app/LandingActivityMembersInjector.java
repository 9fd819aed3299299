/*
 * Sets LandingActivity's application scope, formats repository and user repository fields from
 * three providers. The constructor and create only store the providers. injectMembers fetches from
 * each provider and hands the result to a static setter that assigns the field directly, so those
 * fields must stay non-private.
 */
package com.dorderio.app;

import com.dorderio.app.model.FormatsRepository;
import com.dorderio.app.network.UserRepository;

import dagger.internal.QualifierMetadata;

import javax.inject.Named;

import kotlinx.coroutines.CoroutineScope;

@dagger.internal.DaggerGenerated
@QualifierMetadata("javax.inject.Named")
public final class LandingActivityMembersInjector implements dagger.MembersInjector<LandingActivity> {
  /**
   * Must come from the CoroutineScope binding qualified as Named "ApplicationScope"; an
   * unqualified CoroutineScope binding would not match.
   */
  public final javax.inject.Provider<CoroutineScope> applicationScopeProvider;

  public final javax.inject.Provider<FormatsRepository> formatsRepositoryProvider;

  public final javax.inject.Provider<UserRepository> userRepositoryProvider;

  public LandingActivityMembersInjector(
      javax.inject.Provider<CoroutineScope> applicationScopeProvider,
      javax.inject.Provider<FormatsRepository> formatsRepositoryProvider,
      javax.inject.Provider<UserRepository> userRepositoryProvider) {
    this.applicationScopeProvider = applicationScopeProvider;
    this.formatsRepositoryProvider = formatsRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  /**
   * Static factory that forwards the three providers, in order, to the constructor; their distinct
   * types make a misordered call fail to compile.
   */
  public static dagger.MembersInjector<LandingActivity> create(
      javax.inject.Provider<CoroutineScope> applicationScopeProvider,
      javax.inject.Provider<FormatsRepository> formatsRepositoryProvider,
      javax.inject.Provider<UserRepository> userRepositoryProvider) {
    return new LandingActivityMembersInjector(applicationScopeProvider, formatsRepositoryProvider, userRepositoryProvider);
  }

  @Override
  public void injectMembers(LandingActivity instance) {
    // Fixed order: scope first, then the formats repository, then the user repository. Each get
    // runs once per call, and a repeated call overwrites all three fields.
    injectApplicationScope(instance, applicationScopeProvider.get());
    injectFormatsRepository(instance, formatsRepositoryProvider.get());
    injectUserRepository(instance, userRepositoryProvider.get());
  }

  /**
   * Mirrors the Named qualifier on LandingActivity.applicationScope.
   */
  @Named("ApplicationScope")
  @dagger.internal.InjectedFieldSignature("com.dorderio.app.LandingActivity.applicationScope")
  public static void injectApplicationScope(LandingActivity instance,
      CoroutineScope applicationScope) {
    // A plain assignment with no null check, so a null from the provider is stored as is.
    instance.applicationScope = applicationScope;
  }

  @dagger.internal.InjectedFieldSignature("com.dorderio.app.LandingActivity.formatsRepository")
  public static void injectFormatsRepository(LandingActivity instance,
      FormatsRepository formatsRepository) {
    instance.formatsRepository = formatsRepository;
  }

  @dagger.internal.InjectedFieldSignature("com.dorderio.app.LandingActivity.userRepository")
  public static void injectUserRepository(LandingActivity instance,
      UserRepository userRepository) {
    instance.userRepository = userRepository;
  }
}
