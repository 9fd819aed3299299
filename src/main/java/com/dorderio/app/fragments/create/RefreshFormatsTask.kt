/*
 * Suspending task that asks Formats to update its formats, always passing false.
 */
package com.dorderio.app.fragments.create

class RefreshFormatsTask(private val formats: Formats) {

    suspend fun run() =
        formats.updateFormats(false)
}
