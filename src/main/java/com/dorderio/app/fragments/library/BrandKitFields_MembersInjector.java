/*
 * Puts a UserRepository into a BrandKitFields instance's userRepository field, either taken from
 * the stored provider or passed in already resolved.
 */
package com.dorderio.app.fragments.library;

import com.dorderio.app.network.UserRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class BrandKitFields_MembersInjector implements MembersInjector<BrandKitFields> {
   public final Provider<UserRepository> userRepositoryProvider;

   public BrandKitFields_MembersInjector(Provider<UserRepository> userRepositoryProvider) {
      this.userRepositoryProvider = userRepositoryProvider;
   }

   public static MembersInjector<BrandKitFields> create(Provider<UserRepository> userRepositoryProvider) {
      return new BrandKitFields_MembersInjector(userRepositoryProvider);
   }

   @InjectedFieldSignature("com.dorderio.app.fragments.library.BrandKitFields.userRepository")
   public static void injectUserRepository(BrandKitFields fields, UserRepository repository) {
      // Writes the field directly, so userRepository must stay visible to this package.
      fields.userRepository = repository;
   }

   @Override
   public void injectMembers(BrandKitFields fields) {
      // Calls the provider on every injection, so whether injections share one repository depends
      // on the provider's scoping.
      fields.userRepository = this.userRepositoryProvider.get();
   }
}
