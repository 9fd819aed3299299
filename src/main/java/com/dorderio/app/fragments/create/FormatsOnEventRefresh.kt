/*
 * On a refresh event, calls refreshFormats(false) on the Formats given at construction; the scope
 * goes unused.
 */
package com.dorderio.app.fragments.create

import kotlinx.coroutines.CoroutineScope

class FormatsOnEventRefresh(private val formats: Formats) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        formats.refreshFormats(false)
    }

}
