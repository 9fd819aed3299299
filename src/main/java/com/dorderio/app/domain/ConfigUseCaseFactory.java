/*
 * Builds an UpdateDataAgeUseCase from a Config.Settings value. get asks the stored provider for
 * the settings and passes them to newInstance, which callers can also use directly with settings
 * they already hold. The scope metadata marks the binding as fragment scoped.
 */
package com.dorderio.app.domain;

import com.dorderio.core.base.Config;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("dagger.hilt.android.scopes.FragmentScoped")
@QualifierMetadata
@DaggerGenerated
public final class ConfigUseCaseFactory implements Factory<UpdateDataAgeUseCase> {
  public final Provider<Config.Settings> configProvider;

  public ConfigUseCaseFactory(Provider<Config.Settings> configProvider) {
    this.configProvider = configProvider;
  }

  @Override
  public UpdateDataAgeUseCase get() {
    // A new use case is constructed on every get call; the factory itself keeps no instance.
    return newInstance(configProvider.get());
  }

  public static ConfigUseCaseFactory create(Provider<Config.Settings> configProvider) {
    return new ConfigUseCaseFactory(configProvider);
  }

  public static UpdateDataAgeUseCase newInstance(Config.Settings config) {
    return new UpdateDataAgeUseCase(config);
  }
}
