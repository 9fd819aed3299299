package com.dorderio.app.fragments.template;

import com.dorderio.app.model.FormatsRepository;
import com.dorderio.app.model.VersionedEndpointsRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import eb.c_2;

import z7.g_2;

/**
 * Fills the two repository fields of Templates. Each injectMembers call asks both providers again,
 * so whether instances are shared depends on the providers.
 */
@DaggerGenerated
@QualifierMetadata
public final class Templates_MembersInjector implements g_2<Templates> {
   public final c_2<VersionedEndpointsRepository> versionedEndpointsRepositoryProvider;
   public final c_2<FormatsRepository> formatsRepositoryProvider;

   public Templates_MembersInjector(c_2<VersionedEndpointsRepository> versionedEndpointsRepositoryProvider, c_2<FormatsRepository> formatsRepositoryProvider) {
      this.versionedEndpointsRepositoryProvider = versionedEndpointsRepositoryProvider;
      this.formatsRepositoryProvider = formatsRepositoryProvider;
   }

   public static g_2<Templates> create(c_2<VersionedEndpointsRepository> versionedEndpointsRepositoryProvider, c_2<FormatsRepository> formatsRepositoryProvider) {
      return new Templates_MembersInjector(versionedEndpointsRepositoryProvider, formatsRepositoryProvider);
   }

   /**
    * Static setters let a caller supply one repository directly, without providers; the other
    * field is left as it was.
    */
   @InjectedFieldSignature("com.dorderio.app.fragments.template.Templates.formatsRepository")
   public static void injectFormatsRepository(Templates templates, FormatsRepository formatsRepository) {
      templates.formatsRepository = formatsRepository;
   }

   @InjectedFieldSignature("com.dorderio.app.fragments.template.Templates.versionedEndpointsRepository")
   public static void injectVersionedEndpointsRepository(Templates templates, VersionedEndpointsRepository versionedEndpointsRepository) {
      templates.versionedEndpointsRepository = versionedEndpointsRepository;
   }

   @Override
   public void injectMembers(Templates templates) {
      // versionedEndpointsRepository is set before formatsRepository; if a provider throws, the
      // later field stays unset.
      templates.versionedEndpointsRepository = this.versionedEndpointsRepositoryProvider.get();
      templates.formatsRepository = this.formatsRepositoryProvider.get();
   }
}
