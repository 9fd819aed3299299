package com.pspdfkit.internal.utilities.measurements;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;

import kotlin.Metadata;

/**
 * Constants used to size and position the value text of measurement overlays.
 */
@Metadata(
   d1 = "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u0007\n\u0002\b\u0005\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0006\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0007\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\b\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006\t",
   d2 = {"Lcom/pspdfkit/internal/utilities/measurements/MeasurementRenderValueHelpers;", "", "()V", "lineTextOffsetPt", "", "polylineYAxisDownNudge", "simpleShapeTextPaddingPt", "simpleShapeYAxisNudge", "textSizePt", "pspdfkit_release"},
   k = 1,
   mv = {1, 9, 0},
   xi = 48
)
@StabilityInferred(
   parameters = 1
)
public final class MeasurementRenderValueHelpers {
   public static final int $stable = 0;
   public static final float lineTextOffsetPt = 14.0F;
   public static final float simpleShapeTextPaddingPt = 7.0F;
   public static final float polylineYAxisDownNudge = -6.0F;
   public static final float simpleShapeYAxisNudge = 3.0F;
   public static final float textSizePt = 18.0F;
   @NotNull
   public static final MeasurementRenderValueHelpers INSTANCE = new MeasurementRenderValueHelpers();

   private MeasurementRenderValueHelpers() {
   }
}
