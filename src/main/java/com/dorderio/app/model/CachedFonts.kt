package com.dorderio.app.model

import com.dorderio.app.fragments.library.BrandKitContext

/** The brand kit fonts of [context] as loaded; null until loaded. */
fun cachedBrandKitFonts(context: BrandKitContext): List<BrandKitFont>? = context.brandKitFonts

/** The brand kit assets (fonts) of [context] as loaded; null until loaded. */
fun cachedAssets(context: BrandKitContext): List<BrandKitFont>? = context.brandKitFonts

/** The font families of [context]'s brand kit; null until loaded. */
fun cachedFonts(context: BrandKitContext): List<FontFamily>? = context.brandKitFamilies
