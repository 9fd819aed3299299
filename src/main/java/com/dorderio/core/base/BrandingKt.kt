package com.dorderio.core.base

import android.content.Context
import com.dorderio.core.R

/** The app's brand colour (the theme's primary colour), used for notifications. */
val Context.brandColor: Int get() = primaryColor

/** Whether this build carries a partner's brand; such builds leave the app name out of notifications. */
val isBrandedApp: Boolean get() = appContext.resources.getBoolean(R.bool.is_branded_app)
