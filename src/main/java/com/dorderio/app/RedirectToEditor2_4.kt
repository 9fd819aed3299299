/*
 * Names a no-argument action type and a callable of that type that finishes the given
 * RedirectActivity.
 */
package com.dorderio.app

internal typealias RedirectToEditor2_4 = () -> Unit

internal class RedirectToEditor2Dynamic(private val activity: RedirectActivity) : RedirectToEditor2_4 {
    override fun invoke() {
        activity.finish()
    }
}
