package com.dorderio.app.model

/** A style ([variant], a key of [FontFamily.variantUrls]) picked from a brand kit or bundled font family. */
class BrandKitFontSelection(val font: FontFamily, val variant: String)
