package com.dorderio.core.util

import android.widget.EditText

/**
 * Applied to an [EditText] once it has been laid out, forcing the whitelabel styling.
 */
val applyWhitelabelOnLaidOut: EditText.() -> Unit = {
    applyWhitelabelTo(this, force = true)
}
