/*
 * Suspending scope extension whose single step sends the cmdCommitFormatConfiguration event.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.app.model.Event
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.commitFormatConfiguration() {
  Event("cmdCommitFormatConfiguration").send()
}
