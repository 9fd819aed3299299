package com.dorderio.app.model

import com.dorderio.app.fragments.library.BrandKitContext

/** The palettes loaded for the kit of [context], or null before they are. */
fun cachedPalettes(context: BrandKitContext): MutableList<BrandKitPalette>? = context.palettes
