/*
 * Builds UserRepository objects for Dagger from three providers: an application Context, an
 * ApiService and AppDispatchers. get() draws one value from each provider and passes them through
 * newInstance to the UserRepository constructor in that order. create is a static wrapper over the
 * constructor.
 */
package com.dorderio.app.network;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import di.AppDispatchers;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata({"dagger.hilt.android.qualifiers.ApplicationContext", "javax.inject.Named"})
@ScopeMetadata("javax.inject.Singleton")
public final class UserRepositoryFactory implements Factory<UserRepository> {
  public final Provider<Context> contextProvider;

  // Supplies the ApiService passed as the second constructor argument.
  public final Provider<ApiService> errorHandlerProvider;

  public final Provider<AppDispatchers> settingsProvider;

  public UserRepositoryFactory(Provider<Context> contextProvider,
      Provider<ApiService> errorHandlerProvider, Provider<AppDispatchers> settingsProvider) {
    this.contextProvider = contextProvider;
    this.errorHandlerProvider = errorHandlerProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public UserRepository get() {
    // Each provider is called once, left to right, and a new UserRepository is constructed per
    // call. This factory holds no cached instance.
    return newInstance(contextProvider.get(), errorHandlerProvider.get(), settingsProvider.get());
  }

  public static UserRepositoryFactory create(Provider<Context> contextProvider,
      Provider<ApiService> errorHandlerProvider, Provider<AppDispatchers> settingsProvider) {
    return new UserRepositoryFactory(contextProvider, errorHandlerProvider, settingsProvider);
  }

  public static UserRepository newInstance(Context context, ApiService errorHandler,
      AppDispatchers settings) {
    return new UserRepository(context, errorHandler, settings);
  }
}
