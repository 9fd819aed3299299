package com.pspdfkit.internal.bitmaps;

import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

import kotlin.Metadata;

@Metadata(
   d1 = {"\u0000\u0014\n\u0000\n\u0002\u0010\u000e\n\u0000\n\u0002\u0010\b\n\u0000\n\u0002\u0018\u0002\n\u0000\u001a\f\u0010\u0004\u001a\u00020\u0003*\u00020\u0005H\u0002\"\u000e\u0010\u0000\u001a\u00020\u0001X\u0082T\u00a2\u0006\u0002\n\u0000\"\u000e\u0010\u0002\u001a\u00020\u0003X\u0082T\u00a2\u0006\u0002\n\u0000\u00a8\u0006\u0006"},
   d2 = {"CACHE_KEY_PATTERN", "", "DEFAULT_CACHE_SIZE", "", "calculateCacheHash", "Lcom/pspdfkit/internal/rendering/options/InternalPageRenderConfig;", "pspdfkit_release"},
   k = 2,
   mv = {1, 9, 0},
   xi = 48
)
public final class FullPageRenderingCacheKt {
   @NotNull
   private static final String CACHE_KEY_PATTERN = "d[%s]p[%d]";
   private static final int DEFAULT_CACHE_SIZE = 10;

   static final int calculateCacheHash(InternalPageRenderConfig config) {
      return Objects.hash(config.getDrawRedactAsRedacted(), config.getInvertColors(), config.getToGrayscale(), config.getExcludedAnnotationTypes(), config.getExcludedAnnotations(), config.getFormHighlightColor(), config.getFormItemHighlightColor(), config.getFormRequiredFieldBorderColor(), config.getSignHereOverlayBackgroundColor(), config.getShowSignHereOverlay(), config.getPdfDrawables());
   }
}
