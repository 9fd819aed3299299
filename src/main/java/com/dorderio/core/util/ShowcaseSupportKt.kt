package com.dorderio.core.util

import androidx.fragment.app.Fragment
import com.dorderio.core.activity.ToolbarActivity

/** What the user did with a showcase (tap target). */
enum class TapTargetAction { CLICK, LONG_CLICK, CANCEL, OUTER_CIRCLE_CLICK, DISMISSED }

/** Showcases are shown only while enabled (tests and automation turn them off). */
var showcasesEnabled = true

/** The showcases on screen now, so that one is not shown twice at once. */
object ShowcaseRegistry {
    val activeIds = mutableSetOf<Int?>()
}

/** The colour without transparency. */
fun opaqueColor(color: Int): Int = color or 0xFF000000.toInt()

/** [color] with alpha [alpha] (0-1). */
fun colorWithAlpha(color: Int, alpha: Float): Int = color.withAlpha((alpha * 255).toInt().coerceIn(0, 255))

fun Fragment.toolbarActivityOf(): ToolbarActivity? = activity as? ToolbarActivity
