package com.pspdfkit.internal.views.magnifier;

import kotlin.Metadata;

@Metadata(
   d1 = {"\u0000\u0010\n\u0000\n\u0002\u0010\u0007\n\u0002\b\u0002\n\u0002\u0010\b\n\u0000\"\u000e\u0010\u0000\u001a\u00020\u0001X\u0082T¢\u0006\u0002\n\u0000\"\u000e\u0010\u0002\u001a\u00020\u0001X\u0082T¢\u0006\u0002\n\u0000\"\u000e\u0010\u0003\u001a\u00020\u0004X\u0082T¢\u0006\u0002\n\u0000¨\u0006\u0005"},
   d2 = {"MAX_BLUR_RADIUS_PX", "", "MAX_ELEVATION_DP", "SHADOW_ALPHA_VALUE", "", "pspdfkit_release"},
   k = 2,
   mv = {1, 9, 0},
   xi = 48
)
public final class RoundRectElevationKt {
   private static final float MAX_BLUR_RADIUS_PX = 25.0F;
   private static final float MAX_ELEVATION_DP = 24.0F;
   private static final int SHADOW_ALPHA_VALUE = 102;
}
