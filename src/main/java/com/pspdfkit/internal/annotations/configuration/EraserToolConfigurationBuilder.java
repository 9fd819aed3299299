package com.pspdfkit.internal.annotations.configuration;

import androidx.compose.runtime.internal.StabilityInferred;

import com.pspdfkit.annotations.configuration.AnnotationProperty;
import com.pspdfkit.annotations.configuration.EraserToolConfiguration;

import org.jetbrains.annotations.NotNull;

import kotlin.Metadata;

@StabilityInferred(
   parameters = 1
)
@Metadata(
   d1 = {"\u0000\u0016\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0000\b\u0007\u0018\u00002\u00020\u00012\b\u0012\u0004\u0012\u00020\u00010\u0002B\u0005\u00a2\u0006\u0002\u0010\u0003J\b\u0010\u0004\u001a\u00020\u0005H\u0016¨\u0006\u0006"},
   d2 = {"Lcom/pspdfkit/internal/annotations/configuration/EraserToolConfigurationBuilder;", "Lcom/pspdfkit/annotations/configuration/EraserToolConfiguration$Builder;", "Lcom/pspdfkit/internal/annotations/configuration/AnnotationConfigurationBuilder;", "()V", "build", "Lcom/pspdfkit/annotations/configuration/EraserToolConfiguration;", "pspdfkit_release"},
   k = 1,
   mv = {1, 9, 0},
   xi = 48
)
public final class EraserToolConfigurationBuilder extends AnnotationConfigurationBuilder<EraserToolConfiguration.Builder> implements EraserToolConfiguration.Builder {
   public static final int $stable = 0;

   public EraserToolConfigurationBuilder() {
      super(AnnotationProperty.THICKNESS);
   }

   @Override
   @NotNull
   public EraserToolConfiguration build() {
      // Fall back to default thickness values when none were configured.
      AnnotationConfigurationMap properties = this.getProperties();
      AnnotationConfigurationKey key = AnnotationConfigurationKey.DEFAULT_THICKNESS;
      Object value = properties.get(key);
      if (value == null) {
         this.getProperties().put(AnnotationConfigurationKey.DEFAULT_THICKNESS, 13.0F);
      }

      properties = this.getProperties();
      key = AnnotationConfigurationKey.MIN_THICKNESS;
      value = properties.get(key);
      if (value == null) {
         this.getProperties().put(AnnotationConfigurationKey.MIN_THICKNESS, 1.0F);
      }

      return new EraserConfigurationImpl(this.getProperties());
   }
}
