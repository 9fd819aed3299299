/*
 * Fetches formats, passing both pair values and the guest flag to fetchFormats.
 */
package com.dorderio.app.model

suspend fun FormatsRepository.formatsDeferred(formatsApi: Pair<String, String>, guest: Boolean): List<LayoutFormat>? =
    fetchFormats(formatsApi.first, formatsApi.second, guest)
