/*
 * Dagger members injector that writes a VersionedEndpointsRepository and a FormatsRepository into
 * a Templates instance. injectMembers pulls both from their providers on each call. The two static
 * methods each set one field from a value that is already resolved.
 */
package com.dorderio.app.fragments.template;

import com.dorderio.app.model.FormatsRepository;
import com.dorderio.app.model.VersionedEndpointsRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class Templates_MembersInjector implements MembersInjector<Templates> {
   public final Provider<VersionedEndpointsRepository> versionedEndpointsRepositoryProvider;
   public final Provider<FormatsRepository> formatsRepositoryProvider;

   /**
    * Provider order is versioned endpoints first, then formats, matching create().
    */
   public Templates_MembersInjector(Provider<VersionedEndpointsRepository> versionedEndpointsRepositoryProvider, Provider<FormatsRepository> formatsRepositoryProvider) {
      this.versionedEndpointsRepositoryProvider = versionedEndpointsRepositoryProvider;
      this.formatsRepositoryProvider = formatsRepositoryProvider;
   }

   public static MembersInjector<Templates> create(Provider<VersionedEndpointsRepository> versionedEndpointsRepositoryProvider, Provider<FormatsRepository> formatsRepositoryProvider) {
      return new Templates_MembersInjector(versionedEndpointsRepositoryProvider, formatsRepositoryProvider);
   }

   @InjectedFieldSignature("com.dorderio.app.fragments.template.Templates.formatsRepository")
   public static void injectFormatsRepository(Templates templates, FormatsRepository formatsRepository) {
      // Writes the field directly, so formatsRepository must stay visible within this package.
      templates.formatsRepository = formatsRepository;
   }

   @InjectedFieldSignature("com.dorderio.app.fragments.template.Templates.versionedEndpointsRepository")
   public static void injectVersionedEndpointsRepository(Templates templates, VersionedEndpointsRepository versionedEndpointsRepository) {
      templates.versionedEndpointsRepository = versionedEndpointsRepository;
   }

   @Override
   public void injectMembers(Templates templates) {
      // Assigns versioned endpoints before formats, and each get() runs per injection.
      // FormatsRepository also takes a VersionedEndpointsRepository, so whether these two share
      // one instance depends on provider scope.
      templates.versionedEndpointsRepository = this.versionedEndpointsRepositoryProvider.get();
      templates.formatsRepository = this.formatsRepositoryProvider.get();
   }
}
