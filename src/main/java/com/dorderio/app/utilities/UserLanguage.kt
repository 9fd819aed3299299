package com.dorderio.app.utilities

import java.util.Locale

/** The language the user reads the app in (e.g. "en"), or null when the device names none. */
fun getUserLanguage(): String? = Locale.getDefault().language.takeIf { it.isNotEmpty() }
