/*
 * Removes the leaf at an adapter position; when an item is returned, drops it from custom formats
 * and persists the deletion on the background dispatcher.
 */
package com.dorderio.app.fragments.create

import androidx.lifecycle.lifecycleScope
import com.dorderio.core.util.backgroundDispatcher
import kotlinx.coroutines.launch

class FormatOrderLeafRemoveListener(private val fo: FormatOrder): (Int) -> Unit {
    override fun invoke(position: Int) {
        fo.remove(position)?.let { f ->
            fo.customFormats.remove(f)

            fo.lifecycleScope.launch(backgroundDispatcher) {
                deleteCustomFormat(fo, f)
            }
        }
    }
}
