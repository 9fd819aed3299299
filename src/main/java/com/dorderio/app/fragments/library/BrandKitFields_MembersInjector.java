package com.dorderio.app.fragments.library;

import com.dorderio.app.network.UserRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import eb.c_2;

import z7.g_2;

/**
 * Sets BrandKitFields.userRepository, reading the provider anew on every injectMembers call; no
 * value is cached here.
 */
@DaggerGenerated
@QualifierMetadata
public final class BrandKitFields_MembersInjector implements g_2<BrandKitFields> {
   public final c_2<UserRepository> userRepositoryProvider;

   public BrandKitFields_MembersInjector(c_2<UserRepository> userRepositoryProvider) {
      this.userRepositoryProvider = userRepositoryProvider;
   }

   public static g_2<BrandKitFields> create(c_2<UserRepository> userRepositoryProvider) {
      return new BrandKitFields_MembersInjector(userRepositoryProvider);
   }

   /**
    * Static form for a caller that already holds a repository; no provider is consulted.
    */
   @InjectedFieldSignature("com.dorderio.app.fragments.library.BrandKitFields.userRepository")
   public static void injectUserRepository(BrandKitFields fields, UserRepository repository) {
      fields.userRepository = repository;
   }

   @Override
   public void injectMembers(BrandKitFields fields) {
      fields.userRepository = this.userRepositoryProvider.get();
   }
}
