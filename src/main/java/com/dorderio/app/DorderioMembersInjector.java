package com.dorderio.app;

import com.dorderio.app.model.DesignRepository;
import com.dorderio.app.model.FormatsRepository;
import com.dorderio.app.model.SizeRepository;
import com.dorderio.app.model.VersionedEndpointsRepository;
import com.dorderio.app.network.ConfigRepository;
import com.dorderio.app.network.PaymentRepository;
import com.dorderio.app.network.Repository;
import com.dorderio.app.network.UserRepository;

import di.AppDispatchers;

import dagger.internal.v_2;

import eb.b_2;

/**
 * Assigns nine Dorderio fields directly, so those fields must stay non-private and visible inside
 * com.dorderio.app.
 */
@dagger.internal.e_2
@v_2("javax.inject.Named")
public final class DorderioMembersInjector implements z7.g_2<Dorderio> {
  public final eb.c_2<Repository> repositoryProvider;

  public final eb.c_2<ConfigRepository> configRepositoryProvider;

  public final eb.c_2<UserRepository> userRepositoryProvider;

  public final eb.c_2<FormatsRepository> formatsRepositoryProvider;

  public final eb.c_2<VersionedEndpointsRepository> versionedEndpointsRepositoryProvider;

  public final eb.c_2<SizeRepository> sizeRepositoryProvider;

  public final eb.c_2<DesignRepository> designRepositoryProvider;

  public final eb.c_2<PaymentRepository> paymentRepositoryProvider;

  public final eb.c_2<AppDispatchers> dispatchersProvider;

  /**
   * All nine provider types differ. Passing arguments in the wrong order fails to compile rather
   * than assigning them to the wrong fields.
   */
  public DorderioMembersInjector(
      eb.c_2<Repository> repositoryProvider,
      eb.c_2<ConfigRepository> configRepositoryProvider,
      eb.c_2<UserRepository> userRepositoryProvider,
      eb.c_2<FormatsRepository> formatsRepositoryProvider,
      eb.c_2<VersionedEndpointsRepository> versionedEndpointsRepositoryProvider,
      eb.c_2<SizeRepository> sizeRepositoryProvider,
      eb.c_2<DesignRepository> designRepositoryProvider,
      eb.c_2<PaymentRepository> paymentRepositoryProvider,
      eb.c_2<AppDispatchers> dispatchersProvider) {
    this.repositoryProvider = repositoryProvider;
    this.configRepositoryProvider = configRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.formatsRepositoryProvider = formatsRepositoryProvider;
    this.versionedEndpointsRepositoryProvider = versionedEndpointsRepositoryProvider;
    this.sizeRepositoryProvider = sizeRepositoryProvider;
    this.designRepositoryProvider = designRepositoryProvider;
    this.paymentRepositoryProvider = paymentRepositoryProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  public static z7.g_2<Dorderio> create(
      eb.c_2<Repository> repositoryProvider,
      eb.c_2<ConfigRepository> configRepositoryProvider,
      eb.c_2<UserRepository> userRepositoryProvider, eb.c_2<FormatsRepository> formatsRepositoryProvider,
      eb.c_2<VersionedEndpointsRepository> versionedEndpointsRepositoryProvider,
      eb.c_2<SizeRepository> sizeRepositoryProvider, eb.c_2<DesignRepository> designRepositoryProvider,
      eb.c_2<PaymentRepository> paymentRepositoryProvider,
      eb.c_2<AppDispatchers> dispatchersProvider) {
    return new DorderioMembersInjector(repositoryProvider, configRepositoryProvider, userRepositoryProvider, formatsRepositoryProvider, versionedEndpointsRepositoryProvider, sizeRepositoryProvider, designRepositoryProvider, paymentRepositoryProvider, dispatchersProvider);
  }

  /**
   * Calls each provider's get() exactly once per call, in the order listed here.
   */
  @Override
  public void injectMembers(Dorderio instance) {
    injectInjectedRepository(instance, repositoryProvider.get());
    injectInjectedConfigRepository(instance, configRepositoryProvider.get());
    injectInjectedUserRepository(instance, userRepositoryProvider.get());
    // The FormatsRepository binding goes into the field injectedFormatsCache. No field is named
    // after the repository.
    injectInjectedFormatsCache(instance, formatsRepositoryProvider.get());
    injectInjectedVersionedEndpointsRepository(instance, versionedEndpointsRepositoryProvider.get());
    injectInjectedSizeRepository(instance, sizeRepositoryProvider.get());
    injectInjectedDesignRepository(instance, designRepositoryProvider.get());
    injectInjectedPaymentRepository(instance, paymentRepositoryProvider.get());
    injectDispatchers(instance, dispatchersProvider.get());
  }

  /**
   * Each setter only assigns. A null returned by a provider is stored as it is, with no check.
   */
  @dagger.internal.k_2("com.dorderio.app.Dorderio.injectedRepository")
  public static void injectInjectedRepository(Dorderio instance, Repository injectedRepository) {
    instance.injectedRepository = injectedRepository;
  }

  @dagger.internal.k_2("com.dorderio.app.Dorderio.injectedConfigRepository")
  public static void injectInjectedConfigRepository(Dorderio instance,
      ConfigRepository injectedConfigRepository) {
    instance.injectedConfigRepository = injectedConfigRepository;
  }

  @dagger.internal.k_2("com.dorderio.app.Dorderio.injectedUserRepository")
  public static void injectInjectedUserRepository(Dorderio instance,
      UserRepository injectedUserRepository) {
    instance.injectedUserRepository = injectedUserRepository;
  }

  @dagger.internal.k_2("com.dorderio.app.Dorderio.injectedFormatsCache")
  public static void injectInjectedFormatsCache(Dorderio instance,
      FormatsRepository injectedFormatsCache) {
    instance.injectedFormatsCache = injectedFormatsCache;
  }

  @dagger.internal.k_2("com.dorderio.app.Dorderio.injectedVersionedEndpointsRepository")
  public static void injectInjectedVersionedEndpointsRepository(Dorderio instance,
      VersionedEndpointsRepository injectedVersionedEndpointsRepository) {
    instance.injectedVersionedEndpointsRepository = injectedVersionedEndpointsRepository;
  }

  @dagger.internal.k_2("com.dorderio.app.Dorderio.injectedSizeRepository")
  public static void injectInjectedSizeRepository(Dorderio instance,
      SizeRepository injectedSizeRepository) {
    instance.injectedSizeRepository = injectedSizeRepository;
  }

  @dagger.internal.k_2("com.dorderio.app.Dorderio.injectedDesignRepository")
  public static void injectInjectedDesignRepository(Dorderio instance,
      DesignRepository injectedDesignRepository) {
    instance.injectedDesignRepository = injectedDesignRepository;
  }

  @dagger.internal.k_2("com.dorderio.app.Dorderio.injectedPaymentRepository")
  public static void injectInjectedPaymentRepository(Dorderio instance,
      PaymentRepository injectedPaymentRepository) {
    instance.injectedPaymentRepository = injectedPaymentRepository;
  }

  /**
   * Of the nine setters, only this one carries the extra "Dispatchers" annotation.
   */
  @b_2("Dispatchers")
  @dagger.internal.k_2("com.dorderio.app.Dorderio.dispatchers")
  public static void injectDispatchers(Dorderio instance, AppDispatchers dispatchers) {
    instance.dispatchers = dispatchers;
  }
}
