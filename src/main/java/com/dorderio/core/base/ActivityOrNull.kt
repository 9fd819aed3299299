package com.dorderio.core.base

import android.app.Activity
import android.content.Context

/** The activity this context belongs to, or null when there is none or it is going away. */
fun Context?.activityOrNull(): Activity? = findActivity()?.takeUnless { it.isFinishing || it.isDestroyed }
