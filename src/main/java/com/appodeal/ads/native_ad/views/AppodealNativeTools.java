/*
 * Restyles a native ad view in one pass. It sets the placement when one is given and gives the
 * call-to-action the accent color with no background. It re-applies each text view's current
 * typeface style through TextStyler, colors the title from the theme, and turns the j label into a
 * white "ad" tag on a rounded orange background. INSTANCE holds no state, so calls do not affect
 * each other.
 */
package com.appodeal.ads.native_ad.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.dorderio.app.utilities.AdPlacement;
import com.dorderio.pdf.R;

import com.dorderio.core.base.ResourcesKtKt;
import com.dorderio.core.util.KeyboardUtils;
import com.dorderio.core.util.TextStyler;

import kotlin.jvm.internal.Intrinsics;

public final class AppodealNativeTools {

    public static final AppodealNativeTools INSTANCE = new AppodealNativeTools();

    /**
     * adView must be non-null; that branch ends in throw null, so a null view fails with
     * NullPointerException before any styling. placement may be null, and then the view's
     * placement is left as it was.
     */
    public final void setPlacementAndFixStyle(a_2 adView, AdPlacement placement) {
        if (adView == null) {
            Intrinsics.a("adView");
            throw null;
        }

        if (placement != null) {
            adView.setPlacement(KeyboardUtils.getPlacementId(placement));
        }

        adView.setCallToActionColor(ResourcesKtKt.color(R.color.accent));

        TextView callToActionView = adView.getCallToActionView();
        Intrinsics.a(callToActionView, "adView.callToActionView");
        callToActionView.setBackground(null);

        TextView title = adView.getTitleView();
        if (title != null) {
            final TextStyler textStyler = TextStyler.INSTANCE;
            final Typeface typeface = title.getTypeface();

            // The style int picks the matching TextStyler constant: BOLD_ITALIC, BOLD and ITALIC
            // map one to one, and any other style or a missing typeface falls back to REGULAR. For
            // example, a title whose typeface is Typeface.BOLD is passed to applyStyle as
            // TextStyler.BOLD.
            final Number valueOf = typeface != null ? Integer.valueOf(typeface.getStyle()) : null;
            TextStyler.applyStyle(textStyler, title, (valueOf==null||valueOf.intValue()!=Typeface.BOLD_ITALIC)
                    ?((valueOf==null||valueOf.intValue()!=Typeface.BOLD)
                    ?((valueOf==null||valueOf.intValue()!=Typeface.ITALIC)
                    ?TextStyler.REGULAR
                    :TextStyler.ITALIC)
                    :TextStyler.BOLD)
                    :TextStyler.BOLD_ITALIC, null, 4);
        }

        TextView v = adView.getDescriptionView();
        if (v != null) {
            final TextStyler textStyler = TextStyler.INSTANCE;
            final Typeface typeface = v.getTypeface();

            // Same style mapping as for the title, applied to the description when the layout has
            // one.
            final Number valueOf = typeface != null ? Integer.valueOf(typeface.getStyle()) : null;
            TextStyler.applyStyle(textStyler, v, (valueOf==null||valueOf.intValue()!=Typeface.BOLD_ITALIC)
                    ?((valueOf==null||valueOf.intValue()!=Typeface.BOLD)
                    ?((valueOf==null||valueOf.intValue()!=Typeface.ITALIC)
                    ?TextStyler.REGULAR
                    :TextStyler.ITALIC)
                    :TextStyler.BOLD)
                    :TextStyler.BOLD_ITALIC, null, 4);
        }

        TextView button = adView.getCallToActionView();
        if (button != null) {
            final TextStyler textStyler = TextStyler.INSTANCE;
            final Typeface typeface = button.getTypeface();

            // Same mapping again, for the call-to-action text.
            final Number valueOf = typeface != null ? Integer.valueOf(typeface.getStyle()) : null;
            TextStyler.applyStyle(textStyler, button, (valueOf==null||valueOf.intValue()!=Typeface.BOLD_ITALIC)
                    ?((valueOf==null||valueOf.intValue()!=Typeface.BOLD)
                    ?((valueOf==null||valueOf.intValue()!=Typeface.ITALIC)
                    ?TextStyler.REGULAR
                    :TextStyler.ITALIC)
                    :TextStyler.BOLD)
                    :TextStyler.BOLD_ITALIC, null, 4);
        }

        TextView titleView = adView.getTitleView();
        if (titleView != null) {
            Context context = adView.getContext();
            Intrinsics.a(context, "adView.context");
            // The theme's textColorPrimary is resolved against the ad view's own context, with the
            // title color resource also supplied to getThemeColor.
            titleView.setTextColor(ResourcesKtKt.getThemeColor(context, android.R.attr.textColorPrimary, ResourcesKtKt.color(R.color.title)));
        }

        // j is used as a TextView for its text and color and as a plain View for its background;
        // all three steps act on the same field.
        TextView j = adView.j;
        Intrinsics.a(j, "adView.j");
        j.setText(R.string.ad);
        TextView j1 = adView.j;
        Intrinsics.a(j1, "adView.j");
        // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
        j1.setTextColor(-1);
        View j2 = adView.j;
        Intrinsics.a(j2, "adView.j");
        j2.setBackgroundResource(R.drawable.orange_rectangle_rounded);
    }
}
