package com.dorderio.core.util

import android.view.View

/** Laid out, and with a size on both sides. */
val View.isLaidOutWithSize: Boolean get() = isLaidOut && width > 0 && height > 0
