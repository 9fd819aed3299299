/*
 * Callable that, when invoked, finishes the RedirectActivity it was built with.
 */
package com.dorderio.app

internal class FinishRedirectAction(private val activity: RedirectActivity) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
