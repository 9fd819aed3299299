package com.dorderio.app.fragments

import com.dorderio.app.utilities.Constants

/**
 * The app's settings as its dialogs name them.
 */
class AppConfig private constructor() {
    /** Who a contact button reaches, e.g. "Contact Dorderio Support". */
    fun contactName(): String = Constants.supportContact

    companion object {
        val current = AppConfig()
    }
}
