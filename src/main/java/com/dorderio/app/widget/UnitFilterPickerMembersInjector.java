package com.dorderio.app.widget;

import com.dorderio.app.network.UserRepository;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.v_2;

import eb.c_2;

@dagger.internal.e_2
@v_2
public final class UnitFilterPickerMembersInjector implements z7.g_2<UnitFilterPicker> {
    public final c_2<UserRepository> userRepositoryProvider;

    public UnitFilterPickerMembersInjector(c_2<UserRepository> userRepositoryProvider) {
        this.userRepositoryProvider = userRepositoryProvider;
    }

    public static z7.g_2<UnitFilterPicker> create(c_2<UserRepository> userRepositoryProvider) {
        return new UnitFilterPickerMembersInjector(userRepositoryProvider);
    }

    /**
     * The string must name the real field; renaming UnitFilterPicker.userRepository means updating
     * it here too.
     */
    @InjectedFieldSignature("com.dorderio.app.widget.UnitFilterPicker.userRepository")
    public static void injectUserRepository(UnitFilterPicker unitFilterPicker, UserRepository userRepository) {
        // The field is assigned directly, so it cannot be private.
        unitFilterPicker.userRepository = userRepository;
    }

    @Override // z7.g_2
    public void injectMembers(UnitFilterPicker unitFilterPicker) {
        // The provider is queried on every call, so each injected instance gets whatever get()
        // returns at that moment.
        injectUserRepository(unitFilterPicker, this.userRepositoryProvider.get());
    }
}
