/*
 * Supplies ApiImpl objects to Dagger as a Factory. It stores four providers: a Context,
 * AppDispatchers, an OkHttpClient and an ErrorHandler. Each get() call pulls one value from every
 * provider and passes them, in constructor order, to newInstance, which calls the ApiImpl
 * constructor. create is a static alternative to the constructor, and newInstance lets a caller
 * that already holds the four values build an ApiImpl without any providers.
 */
package com.dorderio.app.network;

import android.content.Context;

import com.dorderio.app.ui.ErrorHandler;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import di.AppDispatchers;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

@DaggerGenerated
@QualifierMetadata({"dagger.hilt.android.qualifiers.ApplicationContext", "javax.inject.Named"})
@ScopeMetadata("javax.inject.Singleton")
public final class ApiImplFactory implements Factory<ApiImpl> {
  public final Provider<Context> contextProvider;

  public final Provider<AppDispatchers> settingsProvider;

  public final Provider<OkHttpClient> okHttpClientProvider;

  public final Provider<ErrorHandler> errorHandlerProvider;

  public ApiImplFactory(Provider<Context> contextProvider, Provider<AppDispatchers> settingsProvider,
      Provider<OkHttpClient> okHttpClientProvider, Provider<ErrorHandler> errorHandlerProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.errorHandlerProvider = errorHandlerProvider;
  }

  @Override
  public ApiImpl get() {
    // Java evaluates the four provider calls left to right, so the providers are queried in field
    // order, once each. A new ApiImpl is built on every call, and the factory keeps no instance of
    // its own.
    return newInstance(contextProvider.get(), settingsProvider.get(), okHttpClientProvider.get(), errorHandlerProvider.get());
  }

  public static ApiImplFactory create(Provider<Context> contextProvider,
      Provider<AppDispatchers> settingsProvider, Provider<OkHttpClient> okHttpClientProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    return new ApiImplFactory(contextProvider, settingsProvider, okHttpClientProvider, errorHandlerProvider);
  }

  public static ApiImpl newInstance(Context context, AppDispatchers settings,
      OkHttpClient okHttpClient, ErrorHandler errorHandler) {
    return new ApiImpl(context, settings, okHttpClient, errorHandler);
  }
}
