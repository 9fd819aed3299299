package com.dorderio.core.util

import androidx.fragment.app.Fragment

/**
 * Gives a dialog the id of the screen that opens it (usually that screen's hashCode), under the
 * "item" argument; the dialog's replies carry it back so only that screen acts on them.
 */
fun <F : Fragment> F.withId(id: Long): F = withArgs("item" to id)

/** The id given with [withId], 0 when none. */
fun Fragment.instanceId(): Long = arguments?.getLong("item") ?: 0L
