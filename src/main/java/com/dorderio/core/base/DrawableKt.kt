package com.dorderio.core.base

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/** The drawable [id] of this context's theme; null for 0 or a missing one. */
fun Context.drawable(@DrawableRes id: Int): Drawable? = if (id == 0) null else ContextCompat.getDrawable(this, id)
