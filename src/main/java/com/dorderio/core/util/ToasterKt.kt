package com.dorderio.core.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.dorderio.core.base.Config
import com.dorderio.core.base.findActivity
import com.dorderio.core.base.runDelayed
import com.dorderio.core.base.toText
import java.util.concurrent.CancellationException

/**
 * If the fragment is detached, andDo still runs, but no toasts are cancelled.
 */
fun Fragment.eatAllToasts(andDo: (() -> Unit)? = null) =
    activity?.eatAllToasts(andDo) ?: run { andDo?.invoke() }

/**
 * Cancels all tracked toasts on the UI thread, then runs [andDo].
 */
fun Context.eatAllToasts(andDo: (() -> Unit)? = null) {
    runOnUiThread {
        synchronized(ToastRegistry) {
            ToastRegistry.currentToasts.forEach {
                try {
                    it.cancel()
                } catch (t: Throwable) {
                    // Cancellation is rethrown so the catch-all does not swallow it; every other
                    // failure is only logged and the loop goes on to the next toast.
                    if (t is CancellationException) throw t
                    log(Log.ERROR, t)
                }
            }
            // Emptying the set after cancelling makes isToasterEmpty true and drops the references
            // to finished toasts.
            ToastRegistry.currentToasts.clear()
        }

        andDo?.invoke()
    }
}

fun Fragment.iToast(message: CharSequence?) =
    activity?.iToast(message)

fun Fragment.iToastRes(@StringRes messageId: Int?) =
    iToast(messageId?.toText())

fun Context?.iToast(message: CharSequence?) {
    if (this == null || message == null)
        return

    try {
        runOnUiThread {
            // Skip toasts for screens that are going away
            val activity = findActivity()
            if (activity?.isDestroyed == true || activity?.isFinishing == true)
                return@runOnUiThread

            try {
                // The application context keeps the toast from holding a reference to the
                // activity.
                val ctx = applicationContext

                // Messages of 30+ characters or 8+ words are shown for longer
                val makeLongTime = message.length >= 30 ||
                    message.split(' ').dropLastWhile { it.isEmpty() }.toTypedArray().size >= 8

                val toast = Toast.makeText(ctx, message, if (makeLongTime) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
                if (Config.toastBackground != 0)
                    toast.view?.setBackgroundResource(Config.toastBackground)
                toast.show()
                // Adding, the delayed removal and eatAllToasts all lock ToastRegistry before
                // touching currentToasts.
                synchronized(ToastRegistry) {
                    ToastRegistry.currentToasts.add(toast)
                }

                // Stop tracking the toast once it has been shown
                runDelayed(5000L) {
                    synchronized(ToastRegistry) {
                        ToastRegistry.currentToasts.remove(toast)
                    }
                }
            } catch (t: Throwable) {
                if (t is CancellationException) throw t
                log(Log.ERROR, t)
            }
        }
    } catch (t: Throwable) {
        if (t is CancellationException) throw t
        log(Log.ERROR, t)
    }
}

fun Context?.iToastRes(@StringRes messageId: Int?) {
    if (this == null || messageId == null)
        return

    iToast(messageId.toText())
}

fun View.toastOnViewRes(@StringRes messageId: Int) =
    toastOnView(messageId.toText())

/**
 * Shows [message] as a toast positioned next to this view. Returns false if nothing was shown.
 */
@SuppressLint("ShowToast", "RtlHardcoded")
fun View.toastOnView(message: CharSequence): Boolean {
    if (message.isBlank())
        return false

    val toast = try {
        Toast.makeText(context.applicationContext, message, Toast.LENGTH_SHORT)
    } catch (t: Throwable) {
        if (t is CancellationException) throw t
        log(Log.ERROR, t)
        null
    } ?: return false

    if (Config.toastBackground != 0)
        toast.view?.setBackgroundResource(Config.toastBackground)

    val displayFrame = Rect().also {
        context.findActivity()?.window?.decorView?.getWindowVisibleDisplayFrame(it)
    }
    val location = IntArray(2)
    getLocationInWindow(location)
    // Offsets are taken relative to the visible display frame, so area outside it, such as the
    // status bar, is excluded.
    val x = location[0] - displayFrame.left
    val y = location[1] - displayFrame.top

    val displayMetrics = resources.displayMetrics
    val w = displayMetrics.widthPixels
    val h = displayMetrics.heightPixels
    val wSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.UNSPECIFIED)
    val hSpec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.UNSPECIFIED)

    toast.view?.let { toastView ->
        toastView.measure(wSpec, hSpec)

        // Clamping to the visible frame keeps an oversized toast from pushing the offsets off
        // screen.
        val toastW = minOf(toastView.measuredWidth, displayFrame.width())
        val toastH = minOf(toastView.measuredHeight, displayFrame.height())

        val centeredX = x + (this@toastOnView.width - toastW) / 2

        // Place the toast above the view when there is room in the lower half, otherwise below it
        val aboveY = y - toastH
        val showAboveView = aboveY >= h / 2
        val topY = if (showAboveView) y - toastH * 2 else y + this@toastOnView.height

        // A toast that fills the frame width and would start at or left of the edge is centred
        // instead.
        val gravity = if (centeredX <= 0 && toastW >= displayFrame.width()) Gravity.CENTER_HORIZONTAL else Gravity.LEFT
        toast.setGravity(Gravity.TOP or gravity, centeredX, topY + toastH / 2)
    }

    toast.show()

    return true
}

val isToasterEmpty: Boolean
    get() = ToastRegistry.currentToasts.isEmpty()

/**
 * Shows the text of [messageId] as a toast next to this view when it is long clicked.
 */
fun View.placeToaster(@StringRes messageId: Int) {
    // Returning false when nothing was shown leaves the long click unconsumed.
    setOnLongClickListener { toastOnView(messageId.toText()) }
}

/**
 * Shows [message] as a toast next to this view when it is long clicked, or removes the long click listener if null.
 */
fun View.placeToaster(message: CharSequence?) {
    if (message != null)
        setOnLongClickListener { toastOnView(message) }
    else
        setOnLongClickListener(null)
}
