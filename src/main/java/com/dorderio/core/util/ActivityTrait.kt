package com.dorderio.core.util

import android.app.Activity
import android.widget.Toast

/** What a plain activity of the app can do besides its screen: tell the user something briefly. */
interface ActivityTrait {
    /** Shows [message] long enough for two lines to be read. */
    fun toast(message: CharSequence) {
        Toast.makeText(this as Activity, message, Toast.LENGTH_LONG).show()
    }
}
