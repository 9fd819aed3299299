package com.dorderio.core.util

import android.view.View
import com.dorderio.core.base.recycler.Recycler
import com.squareup.picasso.RequestCreator
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive

/** Scales the image down to the width of one of [recycler]'s columns less [spacing], keeping its ratio. */
fun RequestCreator.fitToRecycler(recycler: Recycler<*>, spacing: Float): RequestCreator {
    val width = (recycler.recyclerView.width / recycler.spanCount.coerceAtLeast(1) - spacing).toInt()
    return if (width > 0) resize(width, 0).onlyScaleDown() else this
}

/** Fades the view in while [scope] is active; otherwise it is just shown. */
fun View.fadeIn(scope: CoroutineScope?) {
    if (scope?.isActive == true) {
        alpha = 0f
        animate().alpha(1f).setDuration(300L).start()
    } else alpha = 1f
}

/** Launches [block] in [context] on [scope], or on this caller's own scope without one. */
fun <T> T.launchCoroutine(context: CoroutineContext, scope: CoroutineScope?, block: suspend CoroutineScope.() -> Unit): Job =
    (scope ?: lifecycleScope).launchSafely(context, block)
