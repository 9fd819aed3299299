/*
 * Configures an alert builder to show the given view as its content, plus an OK button wired to
 * the no-op OkClickListener.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.core.util.AlertBuilder

class CustomViewDialogBuilder(
    private val dialogView: View
) : (AlertBuilder<*>) -> Unit {
    override fun invoke(builder: AlertBuilder<*>) {
        with(builder) {
            setCustomView(dialogView)
            positiveButton(android.R.string.ok, OkClickListener)
        }
    }
}
