package com.dorderio.app

internal typealias RedirectToEditor2_2 = () -> Unit

internal class RedirectToEditor2(private val activity: RedirectActivity) : RedirectToEditor2_2 {
    /**
     * Running this callback only finishes the redirect activity it was given.
     */
    override fun invoke() {
        activity.finish()
    }
}
