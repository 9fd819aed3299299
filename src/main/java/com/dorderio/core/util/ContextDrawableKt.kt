package com.dorderio.core.util

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.dorderio.core.base.appContext

/** A new drawable of [id] (from the app's resources without a context). */
fun Context?.drawable(@DrawableRes id: Int): Drawable = ContextCompat.getDrawable(this ?: appContext, id)!!.mutate()
