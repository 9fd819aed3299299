package com.dorderio.core.base;

import com.dorderio.core.fragment.DialogScreenFragment;

import org.jetbrains.annotations.NotNull;

import kotlin.Metadata;

@Metadata(d1 = "\0\u0010\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\bf\u0018\u00002\u00020\u0001J\u000f\u0010\u0003\u001a\u00020\u0002H&\u00a2\u0006\u0004\b\u0003\u0010\u0004\u00a8\u0006\u0005", d2 = {"Lcom/dorderio/core/base/a;",
        "Lcom/dorderio/core/base/d;", "Lcom/dorderio/core/fragment/DialogScreenFragment;", "create",
        "()Lcom/dorderio/core/fragment/DialogScreenFragment;", "Core_release"}, k = 1, mv = {1, 9, 0})
public interface DialogScreenFactory extends ScreenNames {

    @Metadata(k = 3, mv = {1, 9, 0}, xi = 48)
    final class DialogScreenFactoryDefaults {
        @NotNull
        public static String describe(@NotNull DialogScreenFactory dialogScreenFactory) {
            return ScreenNames.ScreenNameResolver.describe(dialogScreenFactory);
        }
    }

    @NotNull
    DialogScreenFragment create();
}
