/*
 * Sets the sizeRepository field of an OrderPrintActivity. The constructor or create stores a
 * provider, and injectMembers asks it for a repository and hands that to the static setter. The
 * setter can also be used alone with a repository the caller already has.
 */
package com.dorderio.app.activity.main;

import com.dorderio.app.model.SizeRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@QualifierMetadata
@DaggerGenerated
public final class OrderPrintActivityMembersInjector implements MembersInjector<OrderPrintActivity> {
  public final Provider<SizeRepository> sizeRepositoryProvider;

  public OrderPrintActivityMembersInjector(Provider<SizeRepository> sizeRepositoryProvider) {
    this.sizeRepositoryProvider = sizeRepositoryProvider;
  }

  public static MembersInjector<OrderPrintActivity> create(
      Provider<SizeRepository> sizeRepositoryProvider) {
    return new OrderPrintActivityMembersInjector(sizeRepositoryProvider);
  }

  @Override
  public void injectMembers(OrderPrintActivity instance) {
    // Resolved at injection time, so each injected activity triggers its own provider call.
    injectSizeRepository(instance, sizeRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.dorderio.app.activity.main.OrderPrintActivity.sizeRepository")
  public static void injectSizeRepository(OrderPrintActivity instance,
      SizeRepository sizeRepository) {
    instance.sizeRepository = sizeRepository;
  }
}
