/*
 * Fills the Dorderio application's repository and dispatcher fields from Dagger providers. The
 * constructor and create only store the nine providers. injectMembers then calls get on each
 * provider in a fixed order and passes each result to a static setter for one field. Each setter
 * is also callable on its own, and carries an InjectedFieldSignature naming the field it writes.
 */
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

import dagger.internal.QualifierMetadata;

import javax.inject.Named;

/**
 * Assigns nine Dorderio fields directly, so those fields must stay non-private and visible inside
 * com.dorderio.app.
 */
@dagger.internal.DaggerGenerated
@QualifierMetadata("javax.inject.Named")
public final class DorderioMembersInjector implements dagger.MembersInjector<Dorderio> {
  /**
   * Each provider's get may return a fresh or a shared instance, depending on the scope of its
   * binding; this class only stores the providers.
   */
  public final javax.inject.Provider<Repository> repositoryProvider;

  public final javax.inject.Provider<ConfigRepository> configRepositoryProvider;

  public final javax.inject.Provider<UserRepository> userRepositoryProvider;

  public final javax.inject.Provider<FormatsRepository> formatsRepositoryProvider;

  public final javax.inject.Provider<VersionedEndpointsRepository> versionedEndpointsRepositoryProvider;

  public final javax.inject.Provider<SizeRepository> sizeRepositoryProvider;

  public final javax.inject.Provider<DesignRepository> designRepositoryProvider;

  public final javax.inject.Provider<PaymentRepository> paymentRepositoryProvider;

  /**
   * Resolved under the Named qualifier "Dispatchers", as the annotation on injectDispatchers
   * records. The qualifier keeps it apart from any unqualified AppDispatchers binding.
   */
  public final javax.inject.Provider<AppDispatchers> dispatchersProvider;

  /**
   * Every parameter has a distinct Provider type, so passing the providers in the wrong order
   * fails to compile rather than mixing up the fields.
   */
  public DorderioMembersInjector(
      javax.inject.Provider<Repository> repositoryProvider,
      javax.inject.Provider<ConfigRepository> configRepositoryProvider,
      javax.inject.Provider<UserRepository> userRepositoryProvider,
      javax.inject.Provider<FormatsRepository> formatsRepositoryProvider,
      javax.inject.Provider<VersionedEndpointsRepository> versionedEndpointsRepositoryProvider,
      javax.inject.Provider<SizeRepository> sizeRepositoryProvider,
      javax.inject.Provider<DesignRepository> designRepositoryProvider,
      javax.inject.Provider<PaymentRepository> paymentRepositoryProvider,
      javax.inject.Provider<AppDispatchers> dispatchersProvider) {
    // The providers are stored without null checks. A null provider only shows up later, as a
    // NullPointerException when injectMembers calls get on it.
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

  /**
   * Static factory that forwards the nine providers, in the same order, to the constructor.
   */
  public static dagger.MembersInjector<Dorderio> create(
      javax.inject.Provider<Repository> repositoryProvider,
      javax.inject.Provider<ConfigRepository> configRepositoryProvider,
      javax.inject.Provider<UserRepository> userRepositoryProvider, javax.inject.Provider<FormatsRepository> formatsRepositoryProvider,
      javax.inject.Provider<VersionedEndpointsRepository> versionedEndpointsRepositoryProvider,
      javax.inject.Provider<SizeRepository> sizeRepositoryProvider, javax.inject.Provider<DesignRepository> designRepositoryProvider,
      javax.inject.Provider<PaymentRepository> paymentRepositoryProvider,
      javax.inject.Provider<AppDispatchers> dispatchersProvider) {
    return new DorderioMembersInjector(repositoryProvider, configRepositoryProvider, userRepositoryProvider, formatsRepositoryProvider, versionedEndpointsRepositoryProvider, sizeRepositoryProvider, designRepositoryProvider, paymentRepositoryProvider, dispatchersProvider);
  }

  /**
   * Each provider's get runs once per call, in the order listed, and its result is written before
   * the next get runs. Calling injectMembers again fetches every dependency again and overwrites
   * all nine fields.
   */
  @Override
  public void injectMembers(Dorderio instance) {
    injectInjectedRepository(instance, repositoryProvider.get());
    injectInjectedConfigRepository(instance, configRepositoryProvider.get());
    injectInjectedUserRepository(instance, userRepositoryProvider.get());
    // The formats provider fills the field named injectedFormatsCache.
    injectInjectedFormatsCache(instance, formatsRepositoryProvider.get());
    injectInjectedVersionedEndpointsRepository(instance, versionedEndpointsRepositoryProvider.get());
    injectInjectedSizeRepository(instance, sizeRepositoryProvider.get());
    injectInjectedDesignRepository(instance, designRepositoryProvider.get());
    injectInjectedPaymentRepository(instance, paymentRepositoryProvider.get());
    // Dispatchers are written last; their field is named dispatchers, without the injected prefix
    // the other fields carry.
    injectDispatchers(instance, dispatchersProvider.get());
  }

  /**
   * Each setter is a plain field assignment with no null check. The signature string gives the
   * fully qualified field being written.
   */
  @dagger.internal.InjectedFieldSignature("com.dorderio.app.Dorderio.injectedRepository")
  public static void injectInjectedRepository(Dorderio instance, Repository injectedRepository) {
    instance.injectedRepository = injectedRepository;
  }

  @dagger.internal.InjectedFieldSignature("com.dorderio.app.Dorderio.injectedConfigRepository")
  public static void injectInjectedConfigRepository(Dorderio instance,
      ConfigRepository injectedConfigRepository) {
    instance.injectedConfigRepository = injectedConfigRepository;
  }

  @dagger.internal.InjectedFieldSignature("com.dorderio.app.Dorderio.injectedUserRepository")
  public static void injectInjectedUserRepository(Dorderio instance,
      UserRepository injectedUserRepository) {
    instance.injectedUserRepository = injectedUserRepository;
  }

  @dagger.internal.InjectedFieldSignature("com.dorderio.app.Dorderio.injectedFormatsCache")
  public static void injectInjectedFormatsCache(Dorderio instance,
      FormatsRepository injectedFormatsCache) {
    instance.injectedFormatsCache = injectedFormatsCache;
  }

  @dagger.internal.InjectedFieldSignature("com.dorderio.app.Dorderio.injectedVersionedEndpointsRepository")
  public static void injectInjectedVersionedEndpointsRepository(Dorderio instance,
      VersionedEndpointsRepository injectedVersionedEndpointsRepository) {
    instance.injectedVersionedEndpointsRepository = injectedVersionedEndpointsRepository;
  }

  @dagger.internal.InjectedFieldSignature("com.dorderio.app.Dorderio.injectedSizeRepository")
  public static void injectInjectedSizeRepository(Dorderio instance,
      SizeRepository injectedSizeRepository) {
    instance.injectedSizeRepository = injectedSizeRepository;
  }

  @dagger.internal.InjectedFieldSignature("com.dorderio.app.Dorderio.injectedDesignRepository")
  public static void injectInjectedDesignRepository(Dorderio instance,
      DesignRepository injectedDesignRepository) {
    instance.injectedDesignRepository = injectedDesignRepository;
  }

  @dagger.internal.InjectedFieldSignature("com.dorderio.app.Dorderio.injectedPaymentRepository")
  public static void injectInjectedPaymentRepository(Dorderio instance,
      PaymentRepository injectedPaymentRepository) {
    instance.injectedPaymentRepository = injectedPaymentRepository;
  }

  /**
   * Repeats the field's Named qualifier, so the argument must come from the "Dispatchers"-named
   * AppDispatchers binding.
   */
  @Named("Dispatchers")
  @dagger.internal.InjectedFieldSignature("com.dorderio.app.Dorderio.dispatchers")
  public static void injectDispatchers(Dorderio instance, AppDispatchers dispatchers) {
    instance.dispatchers = dispatchers;
  }
}
