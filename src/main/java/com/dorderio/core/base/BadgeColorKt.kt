package com.dorderio.core.base

import android.content.Context
import androidx.core.content.ContextCompat
import com.dorderio.core.R

/** The background colour of badges (as "beta" next to an option). */
fun Context.badgeColor(): Int? = ContextCompat.getColor(this, R.color.badge)
