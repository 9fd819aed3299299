/*
 * Extension lambda returning toDisplayText() of its String receiver, same behaviour as
 * AddFormatSetupStandardSizesSpinner3.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.toDisplayText

val AddFormatSetupStandardSizesSpinner4: String.() -> String = { toDisplayText() }
