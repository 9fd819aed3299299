package com.dorderio.core.base

import android.content.Context
import com.dorderio.core.R

/** The app's brand colour (the theme's primary colour), used for notifications. */
val Context.brandColor: Int get() = primaryColor

/** Whether this build carries a partner's brand; such builds leave the app name out of notifications. */
val isBrandedApp: Boolean get() = appContext.resources.getBoolean(R.bool.is_branded_app)

/** The colour a branded (whitelabel) build tints its controls with; null in the app's own build. */
val Context.whitelabelColor: Int? get() = if (isBrandedApp) brandColor else null
