/*
 * Reads the overview repository's cached format categories without suspending.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.FormatCategory

fun loadCachedFormats(overview: TemplatesOverview): List<FormatCategory> = overview.repository.cachedFormats()
