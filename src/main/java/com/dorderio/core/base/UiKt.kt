/*
 * Holds process-wide UI state in plain top-level flags, alongside animation helpers and back-stack
 * popping helpers. blockUi raises the UI-blocked flag and schedules its reset on the main looper
 * through runDelayed. popBackStackClearing raises the clearing flag only while a synchronous pop
 * runs, so isInteractionBlocked reports true during that pop. The flags have no synchronization,
 * and ensureUiThread lets callers check that they are on the main thread.
 */
@file:JvmName("UiKt")

package com.dorderio.core.base

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentManager
import com.dorderio.core.util.w
import java.util.concurrent.CancellationException
import kotlin.math.pow

/**
 * Default block length for blockUi, in milliseconds.
 */
const val UI_BLOCK_MS = 200L

private var isUiBlocked = false

fun isUiBlocked() = isUiBlocked

private var isTransitionBlocked = false
private var isClearingBackStack = false

/**
 * True while a transition is blocked, or while popBackStackClearing is running with
 * newFragmentIncoming set.
 */
fun isInteractionBlocked() = isTransitionBlocked || isClearingBackStack

fun isClearingBackStack() = isClearingBackStack

fun setUiBlocked(b: Boolean) {
    isUiBlocked = b
}

fun setTransitionBlocked(b: Boolean) {
    isTransitionBlocked = b
}

/**
 * Each call schedules its own reset, so overlapping calls end at the earliest timer. For example,
 * blockUi(200) at t=0 and blockUi(500) at t=100 unblock at t=200.
 */
fun blockUi(ms: Long = UI_BLOCK_MS) {
    isUiBlocked = true
    runDelayed(ms) {
        setUiBlocked(false)
    }
}

fun FragmentManager.popBackStackClearing(newFragmentIncoming: Boolean = false) {
    // Reset to false after the pop whatever the argument was, so the flag is true only during the
    // pop itself.
    isClearingBackStack = newFragmentIncoming
    popBackStackImmediate(null)
    isClearingBackStack = false
}

@Deprecated(
    message = "Unsafe, improper use will cause memory leaks",
    replaceWith = ReplaceWith(expression = "Coroutines with delay")
)
/**
 * Runs action on the main thread whichever thread posts it.
 */
fun runDelayed(delay: Long = 0, action: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
        override fun run() {
            action()
        }
    }, delay)
}

/**
 * Rises slowly, then quickly, then slowly again. For example, 0.25 maps to 2·0.0625 = 0.125, and
 * 0.75 maps to 1 − 0.5²/2 = 0.875.
 */
fun Float.easeInOutQuad(): Float =
    if (this < 0.5) 2 * this * this else 1 - (-2 * this + 2).pow(2) / 2


@JvmOverloads
fun View.fadeIn(duration: Int = 400, onStart: (() -> Unit)? = null, onEnd: (() -> Unit)? = null) =
    animate()
        .alpha(1f)
        .setDuration(duration.toLong())
        .setListener(object: Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                onEnd?.invoke()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {
                // A hidden view becomes visible at alpha 0 when the fade starts.
                if (visibility != View.VISIBLE) {
                    alpha = 0f
                    visibility = View.VISIBLE
                }

                onStart?.invoke()
            }
        })

@JvmOverloads
fun View.fadeOut(
    duration: Int = 400,
    setGone: Boolean = false,
    onStart: (() -> Unit)? = null,
    onEnd: (() -> Unit)? = null
) =
    animate()
        .alpha(0f)
        .setDuration(duration.toLong())
        .setListener(object: Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                // GONE also gives up the view's layout space, while INVISIBLE keeps it.
                visibility = if (setGone) View.GONE else View.INVISIBLE
                onEnd?.invoke()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {
                onStart?.invoke()
            }
        })

/**
 * Pops inclusively up to the named entry, and a null name pops the whole stack.
 */
fun FragmentManager.popBackStackImmediate(name: String?) {
    // An IllegalStateException is logged as a warning, a NullPointerException as an error
    try {
        try {
            popBackStackImmediate(name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } catch (e: IllegalStateException) {
            // java.util.concurrent.CancellationException extends IllegalStateException, so it is
            // rethrown rather than logged.
            if (e is CancellationException) throw e
            w(5, e)
        }
    } catch (e: NullPointerException) {
        w(6, e)
    }
}

fun View.animateBounce(rangePx: Float = dpToPx(8f)): ObjectAnimator {
    // Starting at −range matches the animator's first value, so nothing jumps during the
    // one-second start delay.
    translationY = -rangePx

    return ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("translationY", -rangePx, rangePx)).apply {
        interpolator = TimeInterpolator { it.easeInOutQuad() }
        startDelay = 1000L
        duration = 1000L
        repeatMode = ValueAnimator.REVERSE
        // Swings between −range and +range forever, reversing each second, until the returned
        // animator is cancelled.
        repeatCount = ValueAnimator.INFINITE
        start()
    }
}

/** The UI's animation curve: quadratic ease in and out. */
fun interpolate(f: Float): Float = f.easeInOutQuad()

/** Makes the view visible. */
fun View.show() {
    visibility = View.VISIBLE
}

/** Runs [action] on the main thread after this many milliseconds. */
fun Long.uiThread(action: () -> Unit) = runDelayed(this, action)

/** Throws unless called on the main (UI) thread. */
fun ensureUiThread() = check(Looper.myLooper() == Looper.getMainLooper()) { "Not on the UI thread" }
