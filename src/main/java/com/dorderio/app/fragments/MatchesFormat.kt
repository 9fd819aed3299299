/*
 * True when the format text contains the app name, ignoring case.
 */
package com.dorderio.app.fragments

import com.dorderio.app.utilities.App

class MatchesFormat(private val format: String?) : (App) -> Boolean {
    override fun invoke(app: App): Boolean {
        return format!!.contains(app.name, true)
    }
}
