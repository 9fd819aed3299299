package com.dorderio.app.utilities

import androidx.fragment.app.FragmentActivity
import com.dorderio.core.fragment.ScreenFragment

/**
 * Passes the found file extension on to the listener, if there is one.
 */
internal class FileFoundCallback(
    private val onExtensionFound: ((screenFragment: ScreenFragment, extension: String?) -> Unit)?,
    private val fragment: ScreenFragment
) : (FragmentActivity, String) -> Unit {

    override fun invoke(p1: FragmentActivity, p2: String) {
        // The listener receives the constructor's fragment, not the activity; without a listener
        // the extension is dropped.
        onExtensionFound?.invoke(fragment, p2)
    }
}
