/*
 * Sets the userRepository field of an EditProfileActivity from a provider. The constructor or
 * create stores the provider, and injectMembers later asks it for a value and hands that value to
 * the static setter. Other code can also call the setter directly with a repository it already
 * holds.
 */
package com.dorderio.app.activity.main;

import com.dorderio.app.network.UserRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@QualifierMetadata
@DaggerGenerated
public final class EditProfileActivityMembersInjector implements MembersInjector<EditProfileActivity> {
  public final Provider<UserRepository> userRepositoryProvider;

  public EditProfileActivityMembersInjector(Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  public static MembersInjector<EditProfileActivity> create(
      Provider<UserRepository> userRepositoryProvider) {
    return new EditProfileActivityMembersInjector(userRepositoryProvider);
  }

  @Override
  public void injectMembers(EditProfileActivity instance) {
    // The provider is queried at injection time, not at construction, so a repository is obtained
    // only when an activity is injected, and again for every later injection.
    injectUserRepository(instance, userRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.dorderio.app.activity.main.EditProfileActivity.userRepository")
  public static void injectUserRepository(EditProfileActivity instance,
      UserRepository userRepository) {
    instance.userRepository = userRepository;
  }
}
