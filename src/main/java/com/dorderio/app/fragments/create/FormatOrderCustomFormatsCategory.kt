/*
 * Finds the category with id CUSTOM_FORMATS among the repository's categories, or null.
 */
package com.dorderio.app.fragments.create

private suspend fun FormatOrder.customFormatsCategory() =
    formatsRepository.categories().find { it.id == "CUSTOM_FORMATS" }
