package com.dorderio.core.util

import java.util.Locale

/** The name analytics events give a constant: its name in lower case ("COMMUNICATOR_AI" → "communicator_ai"). */
val Enum<*>.analyticsName: String get() = name.lowercase(Locale.ROOT)
