/*
 * Builds and shows app dialogs as extension functions on Context, Fragment and Dialog: a check-box
 * dialog, a validated text-entry dialog, list and message dialogs, and progress dialogs with
 * setters for heading, message and value. Fragment overloads forward to the host activity and
 * yield null when there is none. Most paths get an AlertBuilder from a factory such as
 * appCompatAlertBuilder, apply title, message and view, run the caller's init block last, and show
 * it through showDialogWithDescriptions. That call sets button content descriptions and turns a
 * failed show, other than cancellation, into a logged null. Progress dialogs inflate a custom
 * layout and fall back to the platform ProgressDialog if that fails.
 */
package com.dorderio.core.util

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.text.InputType
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.dorderio.core.R
import com.dorderio.core.base.currentLocale
import com.dorderio.core.base.findActivity
import com.dorderio.core.base.formatNumber
import com.dorderio.core.base.getStringResource
import com.google.android.material.textfield.TextInputLayout
import java.util.concurrent.CancellationException
import kotlin.math.roundToInt

//region AppCompat

private fun Context.createProgressDialog(
    indeterminate: Boolean,
    message: CharSequence? = null,
    title: CharSequence? = null,
    init: (ProgressDialog.() -> Unit)? = null
): ProgressDialog = ProgressDialog(this).apply {
    // Only determinate dialogs get the horizontal bar; indeterminate ones keep ProgressDialog's
    // default style.
    isIndeterminate = indeterminate

    if (!indeterminate)
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)

    if (message != null)
        setMessage(message)

    if (title != null)
        setTitle(title)

    // The caller's init runs before show(), so it can adjust the dialog before it appears; the
    // returned dialog is already showing.
    init?.invoke(this)

    show()
}

/**
 * Uses the custom layout's heading TextView when it exists; a dialog without it, such as the
 * platform ProgressDialog fallback, gets the heading as its window title instead.
 */
fun Dialog.setProgressHeadingResource(heading: Int) {
    (findViewById<View>(R.id.tvProgressHeading) as? TextView)?.let {
        it.setTextResource(heading)
        it.isVisible = true
    } ?: setTitle(heading)
}

/**
 * A null heading hides the custom heading view; without that view the window title is set to null.
 */
fun Dialog.setProgressHeadingText(heading: String?) {
    (findViewById<View>(R.id.tvProgressHeading) as? TextView)?.let {
        it.text = heading
        it.isVisible = heading != null
    } ?: setTitle(heading)
}

/**
 * There is no fallback here: on a dialog without tvProgressMessage this call does nothing.
 */
fun Dialog.setProgressMessageResource(message: Int) {
    (findViewById<View>(R.id.tvProgressMessage) as? TextView)?.let {
        it.setTextResource(message)
        it.isVisible = true
    }
}

fun Dialog.setProgressMessageText(message: String?) {
    (findViewById<View>(R.id.tvProgressMessage) as? TextView)?.let {
        it.text = message
        it.isVisible = message != null
    }
}

/**
 * Does nothing unless the dialog has a ProgressBar with android.R.id.progress.
 */
fun Dialog.setProgressValue(progress: Int) {
    (findViewById<View>(android.R.id.progress) as? ProgressBar)?.let {
        it.progress = progress

        // Percent is measured against the bar's max. For example, max 200 and progress 50 give
        // 25.0, so the percent view shows 25 and the number view shows 50. With max 100 and
        // progress 40, percent equals progress, so the number view is cleared.
        val percent = 100.0 * progress / it.max
        val percentString = formatNumber(percent.roundToInt()) + currentLocale.percentSymbol
        // The absolute number is only shown when it differs from the percentage
        (findViewById<View>(R.id.progress_number) as? TextView)?.text =
            if (progress.toDouble() == percent) null else formatNumber(progress)
        (findViewById<View>(R.id.progress_percent) as? TextView)?.text = percentString
    }
}

/**
 * Resolves the string resources, then delegates to the String overload.
 */
fun Context.showCheckBoxDialog(
    checkBoxText: Int,
    title: Int,
    message: Int? = null,
    currentValue: Boolean = false,
    init: (AlertBuilder<AlertDialog>.(view: View) -> Unit)? = null,
    onCheckedChange: (Boolean) -> Unit
): AlertDialog? = showCheckBoxDialog(
    getStringResource(checkBoxText),
    getStringResource(title),
    message?.let { getStringResource(it) },
    currentValue,
    init,
    onCheckedChange
)

fun Context.showCheckBoxDialog(
    checkBoxText: String,
    title: String,
    message: String? = null,
    currentValue: Boolean = false,
    init: (AlertBuilder<AlertDialog>.(view: View) -> Unit)? = null,
    onCheckedChange: (Boolean) -> Unit
): AlertDialog? {
    // The decor view is passed only as the parent for layout params; attachToRoot false keeps the
    // view out of the window, and the parent is null when no activity is found.
    val v = layoutInflater.inflate(
        R.layout.dialog_check_box,
        findActivity()?.window?.decorView as? ViewGroup,
        false
    )

    // The layout must contain android.R.id.checkbox, or this throws.
    val cb = v.findViewById<CompoundButton>(android.R.id.checkbox)!!
    cb.isChecked = currentValue
    cb.text = checkBoxText
    // The listener is attached after the initial isChecked assignment, so setting currentValue
    // does not call onCheckedChange.
    cb.setOnCheckedChangeListener { _, isChecked -> onCheckedChange(isChecked) }

    // With no init, an empty setDismissAction is installed. A supplied init replaces that and
    // receives the inflated view. The result is null when the context has no activity or the show
    // fails.
    return alertCustomText(title, v, message) {
        if (init == null)
            setDismissAction { }
        else
            init(this, v)
    }.showDialogWithDescriptions()
}

/**
 * Forwards to the host activity; returns null when the fragment has none.
 */
fun Fragment.showCheckBoxDialogResources(
    checkBoxText: Int,
    title: Int,
    message: Int? = null,
    currentValue: Boolean = false,
    init: (AlertBuilder<AlertDialog>.(view: View) -> Unit)? = null,
    onCheckedChange: (Boolean) -> Unit
) = activity?.showCheckBoxDialog(checkBoxText, title, message, currentValue, init, onCheckedChange)

/**
 * Forwards to the host activity; returns null when the fragment has none.
 */
fun Fragment.showCheckBoxDialogFragment(
    checkBoxText: String,
    title: String,
    message: String? = null,
    currentValue: Boolean = false,
    init: (AlertBuilder<AlertDialog>.(view: View) -> Unit)? = null,
    onCheckedChange: (Boolean) -> Unit
) = activity?.showCheckBoxDialog(checkBoxText, title, message, currentValue, init, onCheckedChange)

/**
 * Resolves the string resources, then delegates to the String overload.
 */
fun Context.showEditTextDialog(
    title: Int,
    hint: Int,
    message: Int? = null,
    currentValue: String? = null,
    inputTypeFlags: Int = 0,
    init: (EditText.() -> Unit)? = null,
    onSubmit: (String) -> Int?
): AlertDialog? = showEditTextDialog(
    getStringResource(title),
    getStringResource(hint),
    message?.let { getStringResource(it) },
    currentValue,
    inputTypeFlags,
    init,
    onSubmit
)

fun Context.showEditTextDialog(
    title: String,
    hint: String,
    message: String? = null,
    currentValue: String? = null,
    inputTypeFlags: Int = 0,
    init: (EditText.() -> Unit)? = null,
    onSubmit: (String) -> Int?
): AlertDialog? {
    val v = layoutInflater.inflate(
        R.layout.dialog_edit_text,
        findActivity()?.window?.decorView as? ViewGroup,
        false
    )

    // Both ids must exist in dialog_edit_text, or the !! throws.
    val inputLayout = v.findViewById<TextInputLayout>(android.R.id.inputArea)!!
    val et = v.findViewById<EditText>(android.R.id.input)!!

    // Check to see if password input is being set
    if ((InputType.TYPE_TEXT_VARIATION_PASSWORD and inputTypeFlags) != 0) {

        // Toggle password button with eye icons
        inputLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE)
    }

    // The hint goes on the TextInputLayout, not the EditText, so the layout draws it.
    inputLayout.hint = hint
    // The text class is always added to the caller's flags. For example,
    // TYPE_TEXT_VARIATION_PASSWORD (0x80) becomes 0x81, a text-class password field.
    et.inputType = inputTypeFlags or InputType.TYPE_CLASS_TEXT
    // The Done action lets the keyboard submit through setOnEditorSubmit below.
    et.imeOptions = EditorInfo.IME_ACTION_DONE
    et.setText(currentValue)

    val d = alertCustomText(title, v, message) {
        positiveButton(R.string.done) // null action - onSubmit handled via listener
        // Skip has no action of its own and closes the dialog without calling onSubmit.
        neutralButton(R.string.skip)
    }.showDialogWithDescriptions()

    // Shows the returned error resource, or closes the dialog when there is none
    fun EditText.submit() {
        // Clears any earlier error first, so it disappears once the input is accepted.
        clearError()
        // onSubmit returns an error string resource id to keep the dialog open, or null to accept.
        val error = onSubmit(textOf())

        if (error != null)
            setErrorById(error)
        else
            d?.dismissSafely()
    }

    // The keyboard's Done action runs the same validation as the Done button.
    et.setOnEditorSubmit { et.submit() }

    // Runs after the defaults and the editor listener, so it can override input type, text or
    // other EditText settings.
    if (init != null)
        init(et)

    // AlertDialog buttons exist only after show. Replacing the positive button's click listener
    // means a tap no longer closes the dialog on its own, so a rejected value keeps it open.
    d?.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
        et.submit()
    }

    // Null when there is no activity or the show failed; the editor listener is still attached in
    // that case.
    return d
}

/**
 * Forwards to the host activity; returns null when the fragment has none.
 */
fun Fragment.showEditTextDialogResources(
    title: Int,
    hint: Int,
    message: Int? = null,
    currentValue: String? = null,
    inputTypeFlags: Int = 0,
    init: (EditText.() -> Unit)? = null,
    onSubmit: (String) -> Int?
) = activity?.showEditTextDialog(title, hint, message, currentValue, inputTypeFlags, init, onSubmit)

/**
 * Forwards to the host activity; returns null when the fragment has none.
 */
fun Fragment.showEditTextDialogFragment(
    title: String,
    hint: String,
    message: String? = null,
    currentValue: String? = null,
    inputTypeFlags: Int = 0,
    init: (EditText.() -> Unit)? = null,
    onSubmit: (String) -> Int?
) = activity?.showEditTextDialog(title, hint, message, currentValue, inputTypeFlags, init, onSubmit)

//endregion

//region Alert Builder

fun <D : DialogInterface> Context.createDialogForResource(
    factory: (Context.() -> AlertBuilder<D>),
    messageResource: Int,
    titleResource: Int? = null,
    init: (AlertBuilder<D>.() -> Unit)? = null
): AlertBuilder<D> {
    // The factory is invoked on this Context. init runs last, so it can override the title or
    // message set here.
    val b = factory()

    if (titleResource != null)
        b.setTitleResource(titleResource)

    b.setMessageResource(messageResource)

    if (init != null)
        b.init()

    return b
}

fun <D : DialogInterface> Context.createDialogWithMessage(
    factory: (Context.() -> AlertBuilder<D>),
    message: String,
    title: String? = null,
    init: (AlertBuilder<D>.() -> Unit)? = null
): AlertBuilder<D> {
    // Same order as createDialogForResource: title only when given, then message, then init.
    val b = factory()

    if (title != null)
        b.setTitle(title)

    b.setMessage(message)

    if (init != null)
        b.init()

    return b
}

fun <D : DialogInterface> Context.createDialogWithInit(
    factory: (Context.() -> AlertBuilder<D>),
    init: AlertBuilder<D>.() -> Unit
): AlertBuilder<D> {
    val b = factory()
    b.init()
    return b
}

/**
 * Forwards to the host activity; returns null when the fragment has none.
 */
fun <D : DialogInterface> Fragment.createDialogWithMessageFragment(
    factory: (Context.() -> AlertBuilder<D>),
    message: String,
    title: String? = null,
    init: (AlertBuilder<D>.() -> Unit)? = null
) = activity?.createDialogWithMessage(factory, message, title, init)

//region AppCompat

fun Fragment.createListDialog(
    title: CharSequence? = null,
    items: List<CharSequence>,
    onClick: (index: Int) -> Unit
): AlertBuilder<AlertDialog>? {
    // Returns null when detached. Clicks are checked against isAlive when they happen, so a tap
    // after the fragment is gone is dropped.
    val c = activity
    return if (c == null) null else c.createListDialog(title, items) {
        if (this@createListDialog.isAlive)
            onClick(it)
    }
}

fun Context.createListDialog(
    title: CharSequence? = null,
    items: List<CharSequence>,
    onClick: (index: Int) -> Unit
): AlertBuilder<AlertDialog> = appCompatAlertBuilder().invoke(this).apply {
    if (title != null)
        setTitle(title)

    // which is the index into items, so it is passed unchanged to onClick.
    setItems(items) { _, _, which -> onClick(which) }
}

fun Context.createDialogWithResourceMessage(
    message: Int,
    title: Int? = null,
    init: (AlertBuilder<AlertDialog>.() -> Unit)? = null
) =
    createDialogForResource(appCompatAlertBuilder(), message, title, init)

fun Context.createDialogWithText(
    message: String,
    title: String? = null,
    init: (AlertBuilder<AlertDialog>.() -> Unit)? = null
) = createDialogWithMessage(appCompatAlertBuilder(), message, title, init)

/**
 * Uses the AppCompat factory; the caller's init does all the configuring.
 */
fun Context.createDialogWithInitOnly(init: AlertBuilder<AlertDialog>.() -> Unit) =
    createDialogWithInit(appCompatAlertBuilder(), init)

/**
 * Forwards to the host activity; returns null when the fragment has none.
 */
fun Fragment.createDialogWithResourceMessageFragment(
    message: Int,
    title: Int? = null,
    init: (AlertBuilder<AlertDialog>.() -> Unit)? = null
) = activity?.createDialogWithResourceMessage(message, title, init)

fun Fragment.createDialogWithTextFragment(
    message: String,
    title: String? = null,
    init: (AlertBuilder<AlertDialog>.() -> Unit)? = null
) = activity?.createDialogWithText(message, title, init)

fun Fragment.createDialogWithInitFragment(init: AlertBuilder<AlertDialog>.() -> Unit) =
    activity?.createDialogWithInitOnly(init)

/**
 * A null receiver gives null without showing anything.
 */
fun AlertBuilder<AlertDialog>?.showDialogWithDescriptions(
    positiveContentDescription: String = "popup.button.ok",
    negativeContentDescription: String = "popup.button.cancel",
    neutralContentDescription: String = "popup.button.cancel"
): AlertDialog? = try {
    this?.show()?.apply {
        // configureDialog runs on the shown dialog before the content descriptions are set.
        // Neutral uses the same default key as negative.
        configureDialog()
        getButton(AlertDialog.BUTTON_POSITIVE)?.contentDescription = positiveContentDescription
        getButton(AlertDialog.BUTTON_NEGATIVE)?.contentDescription = negativeContentDescription
        getButton(AlertDialog.BUTTON_NEUTRAL)?.contentDescription = neutralContentDescription
    }
} catch (e: Throwable) {
    // Cancellation is rethrown so it keeps propagating. Any other failure from show or
    // configuration is logged at DEBUG and gives null.
    if (e is CancellationException) throw e
    logException(Log.DEBUG, e)
    null
}

fun AlertBuilder<AlertDialog>?.showPersistentDialog(
    positiveContentDescription: String = "popup.button.ok",
    negativeContentDescription: String = "popup.button.cancel",
    neutralContentDescription: String = "popup.button.cancel"
) = showDialogWithDescriptions(
    positiveContentDescription,
    negativeContentDescription,
    neutralContentDescription
)?.apply {
    // Blocks both touches outside the dialog and the back button, so only a button or code can
    // close it.
    setCanceledOnTouchOutside(false)
    setCancelable(false)
}

/**
 * Resolves the resource ids with getString, then delegates to the String overload.
 */
fun Context.showProgressDialog(
    message: Int? = null,
    heading: Int? = null,
    indeterminate: Boolean = true
): Dialog? = showProgressDialog(
    message?.let { getString(it) },
    heading?.let { getString(it) },
    indeterminate
)

fun Context.showProgressDialog(
    message: String? = null,
    heading: String? = null,
    indeterminate: Boolean = true
): Dialog? {
    return try {
        // The layout is chosen by indeterminate. setProgressValue depends on the determinate
        // layout's bar and text ids.
        val v = layoutInflater.inflate(
            if (indeterminate) R.layout.dialog_progress_custom_indeterminate else R.layout.dialog_progress_custom_determinate,
            findActivity()?.window?.decorView as? ViewGroup,
            false
        )

        // True when the layout has a heading TextView. If a heading was given, it is written there
        // and shown.
        val hasTitleView = if (heading != null) {
            (v.findViewById<View>(R.id.tvProgressHeading) as? TextView)?.apply {
                text = heading
                isVisible = true
            } != null
        } else
            v.findViewById<View>(R.id.tvProgressHeading) is TextView

        // When a message is given, the layout must have tvProgressMessage. If not, the !! throws,
        // and the catch below falls back to the platform dialog.
        if (message != null) {
            v.findViewById<TextView>(R.id.tvProgressMessage)!!.apply {
                text = message
                isVisible = true
            }
        }

        createDialogWithInitOnly {
            // The window title is used only when the layout cannot show the heading itself.
            if (heading != null && !hasTitleView)
                setTitle(heading)

            setCustomView(v)
        }.showDialogWithDescriptions()
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        // Logs the failure of the custom dialog, then tries the platform dialog with the same
        // message, heading and mode.
        logException(Log.ERROR, t)
        // Fall back to the platform progress dialog
        try {
            createProgressDialog(indeterminate, message, heading)
        } catch (e2: CancellationException) {
            throw e2
        } catch (t2: Throwable) {
            logException(Log.ERROR, t2)
            // Both attempts failed, so callers must handle a null dialog.
            null
        }
    }
}

/**
 * Forwards to the host activity; returns null when the fragment has none.
 */
fun Fragment.showProgressDialog(
    message: Int? = null,
    heading: Int? = null,
    indeterminate: Boolean = true
) = activity?.showProgressDialog(message, heading, indeterminate)

/**
 * Forwards to the host activity; returns null when the fragment has none.
 */
fun Fragment.showProgressDialog(
    message: String? = null,
    heading: String? = null,
    indeterminate: Boolean = true
) = activity?.showProgressDialog(message, heading, indeterminate)

/**
 * Returns null when the context is not inside an activity. The builder is created on the activity,
 * and init runs after title, message and view.
 */
fun Context.alertCustomResource(
    title: Int,
    view: View? = null,
    message: Int? = null,
    init: (AlertBuilder<AlertDialog>.() -> Unit)? = null
) = findActivity()?.createDialogWithInitOnly {
    setTitleResource(title)

    if (message != null)
        setMessageResource(message)

    if (view != null)
        setCustomView(view)

    if (init != null)
        init()
}

fun Context.alertCustomText(
    title: String,
    view: View? = null,
    message: String? = null,
    init: (AlertBuilder<AlertDialog>.() -> Unit)? = null
) = findActivity()?.createDialogWithInitOnly {
    // An empty title is skipped, so passing an empty string gives a dialog without a title.
    if (title.isNotEmpty())
        setTitle(title)

    if (message != null)
        setMessage(message)

    if (view != null)
        setCustomView(view)

    if (init != null)
        init()
}

/**
 * Forwards to the host activity; returns null when the fragment has none.
 */
fun Fragment.alertCustomResource(
    title: Int,
    view: View? = null,
    message: Int? = null,
    init: (AlertBuilder<AlertDialog>.() -> Unit)? = null
) = activity?.alertCustomResource(title, view, message, init)

/**
 * Forwards to the host activity; returns null when the fragment has none.
 */
fun Fragment.alertCustomText(
    title: String,
    view: View? = null,
    message: String? = null,
    init: (AlertBuilder<AlertDialog>.() -> Unit)? = null
) = activity?.alertCustomText(title, view, message, init)

//endregion

//endregion

/** [createDialogWithText] without a title. */
fun Context.createDialogWithTextDefaults(message: String, init: (AlertBuilder<AlertDialog>.() -> Unit)? = null) =
    createDialogWithText(message, null, init)

/** Shows the dialog with the test keys of its positive, neutral and negative buttons; null keeps the default key. */
fun AlertBuilder<AlertDialog>?.showDialogWithButtons(positive: String?, neutral: String?, negative: String?): AlertDialog? =
    showDialogWithDescriptions(positive ?: "popup.button.ok", negative ?: "popup.button.cancel", neutral ?: "popup.button.cancel")
