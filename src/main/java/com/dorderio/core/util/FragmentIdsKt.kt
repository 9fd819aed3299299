package com.dorderio.core.util

import androidx.fragment.app.Fragment

/** The id of the screen that opened [fragment] (see withId), as the Int that events carry. */
fun fragmentId(fragment: Fragment): Int = fragment.instanceId().toInt()

/** The id of the screen that opened [fragment] (see withId). */
fun fragmentLongId(fragment: Fragment): Long = fragment.instanceId()
