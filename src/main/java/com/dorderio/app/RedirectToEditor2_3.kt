/*
 * Names a no-argument action type and a callable of that type that finishes the given
 * RedirectActivity.
 */
package com.dorderio.app

internal typealias RedirectToEditor2_3 = () -> Unit

internal class RedirectToEditor2_1(private val activity: RedirectActivity) : RedirectToEditor2_3 {
    override fun invoke() {
        activity.finish()
    }
}
