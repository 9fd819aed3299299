package com.dorderio.core.util

import android.app.Activity
import android.content.DialogInterface
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dorderio.core.activity.ToolbarActivity

/** Styles alerts once shown: links in the message become clickable. */
object DialogStyler {
    fun styleAlert(dialog: AlertDialog) = dialog.configureDialog()

    fun stylePlatformAlert(dialog: android.app.AlertDialog) {
        (dialog.findViewById<View>(android.R.id.message) as? TextView)?.movementMethod = LinkMovementMethod.getInstance()
    }
}

fun applyVisibility(visibility: Int, view: View) {
    view.visibility = visibility
}

val Fragment.hostActivity: ToolbarActivity? get() = activity as? ToolbarActivity

/** Added to a live activity and not being removed. */
fun Fragment.isFragmentReady(): Boolean = isAdded && !isRemoving && !isDetached && activity.isAlive()

fun fragmentTag(fragment: Fragment): String = fragment.tag ?: fragment.javaClass.simpleName

/** Views of an inflated screen layout that carry a description show it as a toast on long press. */
fun setUpViews(fragment: Fragment, root: ViewGroup) {
    root.children.forEach { v ->
        if (v is ViewGroup) setUpViews(fragment, v)
        else if (!v.isLongClickable && !v.contentDescription.isNullOrBlank()) v.placeToaster(v.contentDescription)
    }
}

fun Throwable.reportException() = ErrorReporter.reportException(this)

/** Reports the throwable (see ErrorReporter.report) and returns it. */
fun <T : Throwable> T.report(): T = also { ErrorReporter.report(it) }

/** Hides the progress dialog of a ToolbarActivity. */
fun Activity.hideProgress() {
    (this as? ToolbarActivity)?.hideProgress()
}

@JvmName("toastIn")
fun toast(context: android.content.Context?, message: CharSequence?) = context.iToast(message)

@JvmName("toastResIn")
fun toast(context: android.content.Context?, @androidx.annotation.StringRes messageId: Int) = context.toast(messageId)

fun android.content.Context.alert(
    @androidx.annotation.StringRes message: Int,
    @androidx.annotation.StringRes title: Int? = null,
    init: (AlertBuilder<AlertDialog>.() -> Unit)? = null
) = alertCompat(message, title, init)

@JvmName("alertIn")
fun alert(
    context: android.content.Context,
    message: CharSequence,
    title: CharSequence? = null,
    init: (AlertBuilder<AlertDialog>.() -> Unit)? = null
) = context.alert(message, title, init)

fun android.content.Context.alert(
    message: CharSequence,
    title: CharSequence? = null,
    init: (AlertBuilder<AlertDialog>.() -> Unit)? = null
) = alertCompat(message, title, init)
