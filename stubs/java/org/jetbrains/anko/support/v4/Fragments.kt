// Stand-in for Anko's fragment helper (org.jetbrains.anko.support.v4, not served here): sets a
// fragment's arguments from pairs.
package org.jetbrains.anko.support.v4

import androidx.fragment.app.Fragment
import org.jetbrains.anko.internals.AnkoInternals

fun <T : Fragment> T.withArguments(vararg params: Pair<String, Any?>): T {
    arguments = AnkoInternals.bundleOf(params)
    return this
}
