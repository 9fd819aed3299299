// Stand-in for Anko's dialog builder (org.jetbrains.anko, not served here): only the members the
// app calls, handed on to the platform's and AppCompat's AlertDialog.Builder.
package org.jetbrains.anko

import android.content.Context
import android.content.DialogInterface
import android.view.View

interface AlertBuilder<out D : DialogInterface> {
    val ctx: Context

    var message: CharSequence
    var customView: View

    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
    fun neutralPressed(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)

    fun build(): D
    fun show(): D
}

fun AlertBuilder<*>.okButton(handler: (dialog: DialogInterface) -> Unit) =
    positiveButton(android.R.string.ok, handler)

/** Builds a platform android.app.AlertDialog. */
class AndroidAlertBuilder(override val ctx: Context) : AlertBuilder<android.app.AlertDialog> {
    private val builder = android.app.AlertDialog.Builder(ctx)

    override var message: CharSequence
        get() = throw UnsupportedOperationException("write-only")
        set(value) { builder.setMessage(value) }
    override var customView: View
        get() = throw UnsupportedOperationException("write-only")
        set(value) { builder.setView(value) }

    override fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun neutralPressed(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNeutralButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun build(): android.app.AlertDialog = builder.create()
    override fun show(): android.app.AlertDialog = builder.show()
}
