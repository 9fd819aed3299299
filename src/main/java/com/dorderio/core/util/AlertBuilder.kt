/*
 * Puts AlertDialog.Builder behind the AlertBuilder interface and adds helpers for common buttons,
 * context-based alert creation, and dismiss and show calls that log failures instead of throwing.
 * Callers set title, message, items and buttons through the builder, then call build or show. Most
 * extension helpers only forward to a few interface methods, so the behaviour lives in
 * AppCompatAlertBuilder. The alertCompat helpers look up the context's activity and give null when
 * there is none.
 */
package com.dorderio.core.util

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.dorderio.core.base.findActivity
import java.util.concurrent.CancellationException

/** Builds an alert dialog: title, message or custom view, items and up to three buttons. */
interface AlertBuilder<out D : DialogInterface> {
    /**
     * The context the dialog is built on; AppCompatAlertBuilder hands it straight to
     * AlertDialog.Builder.
     */
    val ctx: Context

    fun setTitle(title: CharSequence)
    fun setTitleResource(@StringRes titleId: Int)
    fun setMessage(message: CharSequence)
    fun setMessageResource(@StringRes messageId: Int)
    fun setCustomView(view: View)
    fun setCancelable(cancelable: Boolean)
    /**
     * onClick gets the dialog when the button is pressed; with null the button does nothing beyond
     * the dialog closing itself.
     */
    fun positiveButton(@StringRes textId: Int, onClick: ((DialogInterface) -> Unit)? = null)
    fun positiveButton(text: CharSequence, onClick: ((DialogInterface) -> Unit)? = null)
    fun negativeButton(@StringRes textId: Int, onClick: ((DialogInterface) -> Unit)? = null)
    fun negativeButton(text: CharSequence, onClick: ((DialogInterface) -> Unit)? = null)
    fun neutralButton(@StringRes textId: Int, onClick: ((DialogInterface) -> Unit)? = null)
    fun neutralButton(text: CharSequence, onClick: ((DialogInterface) -> Unit)? = null)
    fun onCancelled(handler: (DialogInterface) -> Unit)
    fun onDismiss(handler: (DialogInterface) -> Unit)
    /**
     * onItemSelected gets the dialog, the chosen item and its index in items.
     */
    fun setItems(items: List<CharSequence>, onItemSelected: (DialogInterface, CharSequence, Int) -> Unit)
    fun build(): D
    fun show(): D

    /** The positive button under the name some callers use. */
    fun positiveButtonRes(@StringRes textId: Int, onClick: ((DialogInterface) -> Unit)? = null) = positiveButton(textId, onClick)
    /**
     * neutralPressed is a second name for neutralButton; both overloads forward unchanged.
     */
    fun neutralPressed(text: CharSequence, onClick: ((DialogInterface) -> Unit)? = null) = neutralButton(text, onClick)
    fun neutralPressed(@StringRes textId: Int, onClick: ((DialogInterface) -> Unit)? = null) = neutralButton(textId, onClick)
}

/** AlertBuilder over androidx.appcompat's AlertDialog.Builder. */
class AppCompatAlertBuilder(override val ctx: Context) : AlertBuilder<AlertDialog> {
    /**
     * One builder per instance; every setter writes into it, so a later call for the same part
     * replaces the earlier one.
     */
    private val builder = AlertDialog.Builder(ctx)

    override fun setTitle(title: CharSequence) { builder.setTitle(title) }
    override fun setTitleResource(titleId: Int) { builder.setTitle(titleId) }
    override fun setMessage(message: CharSequence) { builder.setMessage(message) }
    override fun setMessageResource(messageId: Int) { builder.setMessage(messageId) }
    override fun setCustomView(view: View) { builder.setView(view) }
    override fun setCancelable(cancelable: Boolean) { builder.setCancelable(cancelable) }

    /**
     * Adapts the optional Kotlin callback to a click listener that ignores which button was
     * pressed.
     */
    private fun listener(onClick: ((DialogInterface) -> Unit)?) =
        DialogInterface.OnClickListener { dialog, _ -> onClick?.invoke(dialog) }

    override fun positiveButton(textId: Int, onClick: ((DialogInterface) -> Unit)?) { builder.setPositiveButton(textId, listener(onClick)) }
    override fun positiveButton(text: CharSequence, onClick: ((DialogInterface) -> Unit)?) { builder.setPositiveButton(text, listener(onClick)) }
    override fun negativeButton(textId: Int, onClick: ((DialogInterface) -> Unit)?) { builder.setNegativeButton(textId, listener(onClick)) }
    override fun negativeButton(text: CharSequence, onClick: ((DialogInterface) -> Unit)?) { builder.setNegativeButton(text, listener(onClick)) }
    override fun neutralButton(textId: Int, onClick: ((DialogInterface) -> Unit)?) { builder.setNeutralButton(textId, listener(onClick)) }
    override fun neutralButton(text: CharSequence, onClick: ((DialogInterface) -> Unit)?) { builder.setNeutralButton(text, listener(onClick)) }
    /**
     * The handler lambdas become Android's cancel and dismiss listeners by SAM conversion.
     */
    override fun onCancelled(handler: (DialogInterface) -> Unit) { builder.setOnCancelListener(handler) }
    override fun onDismiss(handler: (DialogInterface) -> Unit) { builder.setOnDismissListener(handler) }

    /**
     * Items are copied to an array for the builder, and the callback looks the item up again in
     * the list by the clicked index: tapping the second row passes items[1] and 1.
     */
    override fun setItems(items: List<CharSequence>, onItemSelected: (DialogInterface, CharSequence, Int) -> Unit) {
        builder.setItems(items.toTypedArray()) { dialog, which -> onItemSelected(dialog, items[which], which) }
    }

    /**
     * build only creates the dialog, while show also displays it; each call makes a new dialog
     * from the current settings.
     */
    override fun build(): AlertDialog = builder.create()
    override fun show(): AlertDialog = builder.show()
}

/** Write-only: sets the dialog's message. */
var AlertBuilder<*>.message: CharSequence
    /**
     * Reading is a compile error and throws if reached anyway; the property exists only so message
     * = ... can be written inside an init block.
     */
    @Deprecated("Write-only", level = DeprecationLevel.ERROR)
    get() = throw UnsupportedOperationException("Write-only property")
    set(value) = setMessage(value)

/**
 * Returns a factory, not a builder: calling it on a context gives a fresh AppCompatAlertBuilder.
 */
fun appCompatAlertBuilder(): Context.() -> AlertBuilder<AlertDialog> = { AppCompatAlertBuilder(this) }

/**
 * Buttons labelled with Android's system strings: ok and yes set the positive button, cancel and
 * no set the negative one.
 */
fun AlertBuilder<*>.okButton(onClick: ((DialogInterface) -> Unit)? = null) = positiveButton(android.R.string.ok, onClick)
fun AlertBuilder<*>.cancelButton(onClick: ((DialogInterface) -> Unit)? = null) = negativeButton(android.R.string.cancel, onClick)
/**
 * The one-argument form takes no label and uses the system cancel string.
 */
fun AlertBuilder<*>.negativeButton(onClick: (DialogInterface) -> Unit) = cancelButton(onClick)
fun AlertBuilder<*>.yesButton(onClick: ((DialogInterface) -> Unit)? = null) = positiveButton(android.R.string.yes, onClick)
fun AlertBuilder<*>.noButton(onClick: ((DialogInterface) -> Unit)? = null) = negativeButton(android.R.string.no, onClick)
/**
 * onCancel, setCancelListener and setOnCancel all forward to onCancelled.
 */
fun AlertBuilder<*>.onCancel(handler: (DialogInterface) -> Unit) = onCancelled(handler)
fun AlertBuilder<*>.setCancelListener(handler: (DialogInterface) -> Unit) = onCancelled(handler)

/** The one button of a dialog that only needs closing. */
fun AlertBuilder<*>.setDismissAction(onClick: (DialogInterface) -> Unit) = positiveButton(android.R.string.ok, onClick)

/** Makes links in the shown dialog's message clickable. */
fun AlertDialog.configureDialog() {
    (findViewById<View>(android.R.id.message) as? TextView)?.movementMethod = LinkMovementMethod.getInstance()
}

/** An alert on this context's activity; null when there is no activity to show it on. */
fun Context.alertCompat(message: CharSequence, title: CharSequence? = null, init: (AlertBuilder<AlertDialog>.() -> Unit)? = null) =
    findActivity()?.createDialogWithText(message.toString(), title?.toString(), init)

/**
 * The string-resource form; title stays null when none is passed.
 */
fun Context.alertCompat(@StringRes message: Int, @StringRes title: Int? = null, init: (AlertBuilder<AlertDialog>.() -> Unit)? = null) =
    findActivity()?.createDialogWithResourceMessage(message, title, init)

/**
 * Leaves all of the dialog's content to init.
 */
fun Context.alertCompat(init: AlertBuilder<AlertDialog>.() -> Unit) = findActivity()?.createDialogWithInitOnly(init)

/**
 * Its JVM signature would match the extension above, so it gets its own JVM name; Kotlin callers
 * still write alertCompat(context, ...).
 */
@JvmName("alertCompatFor")
fun alertCompat(context: Context, @StringRes message: Int, @StringRes title: Int? = null, init: (AlertBuilder<AlertDialog>.() -> Unit)? = null) =
    context.alertCompat(message, title, init)

/**
 * Three names for one call; a null builder reaches showDialogWithDescriptions as its receiver,
 * which decides the result.
 */
fun AlertBuilder<AlertDialog>?.showDialog(): AlertDialog? = showDialogWithDescriptions()
fun AlertBuilder<AlertDialog>?.showAlert(): AlertDialog? = showDialogWithDescriptions()
fun AlertBuilder<AlertDialog>?.showSafely(): AlertDialog? = showDialogWithDescriptions()

/** Dismisses, logging instead of throwing when the window is already gone. */
fun DialogInterface?.dismissSafely() {
    // A null receiver does nothing.
    try {
        this?.dismiss()
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        logException(Log.WARN, t)
    }
}

/**
 * Gives back this dialog when show succeeds and null when it threw, with the same cancellation
 * rule as dismissSafely.
 */
fun Dialog.showSafely(): Dialog? = try {
    show()
    this
} catch (e: CancellationException) {
    throw e
} catch (t: Throwable) {
    logException(Log.WARN, t)
    null
}

/** Function form of [AlertBuilder.onDismiss] for callers that import it by name. */
fun AlertBuilder<*>.onDismiss(handler: (DialogInterface) -> Unit) = onDismiss(handler)

/** An alert on the fragment's activity; null when the fragment has none. */
fun androidx.fragment.app.Fragment.alertCompat(@StringRes message: Int, @StringRes title: Int? = null, init: (AlertBuilder<AlertDialog>.() -> Unit)? = null) =
    context?.alertCompat(message, title, init)

/**
 * Another alias for onCancelled.
 */
fun AlertBuilder<*>.setOnCancel(handler: (DialogInterface) -> Unit) = onCancelled(handler)
