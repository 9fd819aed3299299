package com.dorderio.core.base

/** How long (ms) a limited offer the server announces waits before it shows; 0 shows none that way. */
val limitedOfferDelay: Long
    get() = getDefaultPreferences().getLong("prefsKeyLimitedOfferDelay")
