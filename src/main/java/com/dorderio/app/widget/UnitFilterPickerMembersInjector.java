/*
 * Dagger members injector for UnitFilterPicker with a single injected field, userRepository.
 * injectMembers gets a UserRepository from the provider and writes it straight into the field
 * through the static injectUserRepository.
 */
package com.dorderio.app.widget;

import com.dorderio.app.network.UserRepository;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@dagger.internal.DaggerGenerated
@QualifierMetadata
public final class UnitFilterPickerMembersInjector implements dagger.MembersInjector<UnitFilterPicker> {
    public final Provider<UserRepository> userRepositoryProvider;

    public UnitFilterPickerMembersInjector(Provider<UserRepository> userRepositoryProvider) {
        this.userRepositoryProvider = userRepositoryProvider;
    }

    public static dagger.MembersInjector<UnitFilterPicker> create(Provider<UserRepository> userRepositoryProvider) {
        return new UnitFilterPickerMembersInjector(userRepositoryProvider);
    }

    @InjectedFieldSignature("com.dorderio.app.widget.UnitFilterPicker.userRepository")
    public static void injectUserRepository(UnitFilterPicker unitFilterPicker, UserRepository userRepository) {
        unitFilterPicker.userRepository = userRepository;
    }

    @Override // dagger.MembersInjector
    public void injectMembers(UnitFilterPicker unitFilterPicker) {
        // Calls get() on each injection, so whether instances are shared depends on the provider's
        // binding scope.
        injectUserRepository(unitFilterPicker, this.userRepositoryProvider.get());
    }
}
