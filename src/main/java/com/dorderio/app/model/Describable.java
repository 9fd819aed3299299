package com.dorderio.app.model;

import com.dorderio.core.base.ScreenNames;
import com.dorderio.core.fragment.OptionItem2;

import kotlin.Metadata;

@Metadata(
   d1 = {"\u0000\u0014\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0010\b\n\u0002\b\u0004\bf\u0018\u00002\u00020\u00012\u00020\u0002R\u0016\u0010\u0006\u001a\u0004\u0018\u00010\u00038VX\u0096\u0004\u00a2\u0006\u0006\u001a\u0004\b\u0004\u0010\u0005\u00a8\u0006\u0007"},
   d2 = {"Lcom/dorderio/app/model/a0;", "Lcom/dorderio/core/fragment/e;", "Lcom/dorderio/core/base/d;", "", "i", "()Ljava/lang/Integer;", "descriptionId", "Dorderio_pdfFreeRelease"},
   k = 1,
   mv = {1, 9, 0}
)
public interface Describable extends OptionItem2, ScreenNames {
   @en.l
   Integer getDescriptionId();

   @Metadata(
      k = 3,
      mv = {1, 9, 0},
      xi = 48
   )
   public static final class DescribableDefaults {
      @en.l
      public static String getText(@en.k_2 Describable describable) {
         return null;
      }

      @en.l
      public static Integer getDescriptionId(@en.k_2 Describable describable) {
         return null;
      }

      @en.k_2
      public static String getName(@en.k_2 Describable describable) {
         return ScreenNames.DefaultImpls.getName(describable);
      }
   }
}
