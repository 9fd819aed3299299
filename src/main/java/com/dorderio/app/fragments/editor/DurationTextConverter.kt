/*
 * Reformats integer text for display; non-integer input maps to null.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.core.base.toDisplayString
import com.dorderio.core.util.toIntegerOrNull

val DurationTextConverter : (String) -> String? = { it.toIntegerOrNull()?.toDisplayString() }
