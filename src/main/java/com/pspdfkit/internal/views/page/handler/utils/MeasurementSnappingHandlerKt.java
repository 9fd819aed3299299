package com.pspdfkit.internal.views.page.handler.utils;

import org.jetbrains.annotations.NotNull;

import kotlin.Metadata;

@Metadata(
   mv = {1, 9, 0},
   k = 2,
   xi = 48,
   d1 = {"\0\b\n\0\n\u0002\u0010\u000e\n\0\"\u000e\u0010\0\u001a\u00020\u0001X\u0082T\u00a2\u0006\u0002\n\0\u00a8\u0006\u0002"},
   d2 = {"LOG_TAG", "", "pspdfkit_release"}
)
public final class MeasurementSnappingHandlerKt {
   @NotNull
   private static final String LOG_TAG = "PSPDF.MeasureSnapHand";
}
