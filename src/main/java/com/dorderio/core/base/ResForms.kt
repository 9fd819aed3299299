package com.dorderio.core.base

import android.content.Context
import androidx.core.content.ContextCompat

/** The forms another version gives the resource helpers, on the resource id. */
fun Int.res2String(): String = resString(this)

fun Int.res2Format(vararg args: Any?): String = formatResString(this, *args)

fun Int.res2Color(context: Context): Int = ContextCompat.getColor(context, this)
