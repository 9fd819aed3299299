/*
 * Converts a string into its display text by calling toDisplayText.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.toDisplayText

val AddFormatSetupStandardSizesSpinner3: String.() -> String = { toDisplayText() }
