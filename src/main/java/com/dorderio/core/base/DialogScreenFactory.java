/*
 * Contract for objects that create DialogScreenFragment instances; DialogScreenFactoryDefaults
 * holds the static describe body that implementations delegate to.
 */
package com.dorderio.core.base;

import com.dorderio.core.fragment.DialogScreenFragment;

import org.jetbrains.annotations.NotNull;

import kotlin.Metadata;

public interface DialogScreenFactory extends ScreenNames {

    @Metadata(k = 3, mv = {1, 9, 0}, xi = 48)
    final class DialogScreenFactoryDefaults {
        @NotNull
        public static String describe(@NotNull DialogScreenFactory dialogScreenFactory) {
            // Naming comes entirely from the shared ScreenNames resolver, so factories describe
            // themselves the same way as other screens.
            return ScreenNames.ScreenNameResolver.describe(dialogScreenFactory);
        }
    }

    @NotNull
    DialogScreenFragment create();
}
