/*
 * Fills the held Formats by calling fillFormats(), without using the given coroutine scope.
 */
package com.dorderio.app.fragments.create

import kotlinx.coroutines.CoroutineScope

class FormatsFillPager(private val formats: Formats) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        formats.fillFormats()
    }

}
