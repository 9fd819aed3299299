package com.pspdfkit.internal.annotations.configuration;

import androidx.compose.runtime.internal.StabilityInferred;

import com.pspdfkit.annotations.configuration.AnnotationProperty;
import com.pspdfkit.annotations.configuration.FileAnnotationConfiguration;

import org.jetbrains.annotations.NotNull;

import kotlin.Metadata;

@StabilityInferred(
   parameters = 1
)
@Metadata(
   d1 = {"\u0000\u0016\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0000\b\u0007\u0018\u00002\u00020\u00012\b\u0012\u0004\u0012\u00020\u00010\u0002B\u0005\u00a2\u0006\u0002\u0010\u0003J\b\u0010\u0004\u001a\u00020\u0005H\u0016¨\u0006\u0006"},
   d2 = {"Lcom/pspdfkit/internal/annotations/configuration/FileAnnotationConfigurationBuilder;", "Lcom/pspdfkit/annotations/configuration/FileAnnotationConfiguration$Builder;", "Lcom/pspdfkit/internal/annotations/configuration/AnnotationConfigurationBuilder;", "()V", "build", "Lcom/pspdfkit/annotations/configuration/FileAnnotationConfiguration;", "pspdfkit_release"},
   k = 1,
   mv = {1, 9, 0},
   xi = 48
)
public final class FileAnnotationConfigurationBuilder extends AnnotationConfigurationBuilder<FileAnnotationConfiguration.Builder> implements FileAnnotationConfiguration.Builder {
   public static final int $stable = 0;

   public FileAnnotationConfigurationBuilder() {
      super(AnnotationProperty.ANNOTATION_NOTE);
   }

   @Override
   @NotNull
   public FileAnnotationConfiguration build() {
      return new FileAnnotationConfigurationImpl(this.getProperties());
   }
}
