/*
 * Wraps a Fragment-receiver callback as a (Context, String) function, running it on the stored
 * fragment.
 */
package com.dorderio.core.util

import android.content.Context
import androidx.fragment.app.Fragment

class FileFromDocumentNameFound(
    private val onDocumentNameFound: Fragment.(String) -> Unit,
    private val thisFileFrom: Fragment
) : (Context, String) -> Unit {
    override fun invoke(context: Context, name: String) {
        // The passed context is unused; only the name is forwarded.
        onDocumentNameFound(thisFileFrom, name)
    }
}
