package com.dorderio.core.base

import android.content.Context
import com.dorderio.pdf.R

// The colours of the app's colour scheme; the receiver may be null, as for a detached fragment.

/** Text and icons on the theme colour. */
val Context?.coloredForegroundColor: Int get() = colorFromResource(R.color.coloredForeground)

/** The theme colour as a background. */
val Context?.coloredBackgroundColor: Int get() = themeColor

/** Text and icons on the screen's background. */
val Context?.onBackgroundColor: Int get() = colorFromResource(R.color.onBackground)

/** Confirming actions. */
val Context?.positiveColor: Int get() = colorFromResource(R.color.positive)

/** Destructive actions. */
val Context?.negativeColor: Int get() = colorFromResource(R.color.negative)

/** Input fields' background. */
val Context?.inputColor: Int get() = colorFromResource(R.color.input)

/** The app's theme colour: the theme's primary colour, or the primary colour resource without a context. */
val Context?.themeColor: Int get() = this?.primaryColor ?: colorFromResource(R.color.primary)
