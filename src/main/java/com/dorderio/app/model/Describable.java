package com.dorderio.app.model;

import com.dorderio.core.base.ScreenNames;
import com.dorderio.core.fragment.OptionItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Describable extends OptionItem, ScreenNames {
   @Nullable
   Integer getDescriptionId();

   /** The position of this option among its kind (the enum's ordinal), as screens pass it in their arguments. */
   default int index() {
      return ((Enum<?>) this).ordinal();
   }

   public static final class DescribableDefaults {
      @Nullable
      public static String getText(@NotNull Describable describable) {
         return null;
      }

      @Nullable
      public static Integer getDescriptionId(@NotNull Describable describable) {
         return null;
      }

      @NotNull
      public static String getName(@NotNull Describable describable) {
         return ScreenNames.nameOf(describable);
      }
   }
}
