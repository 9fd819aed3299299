/*
 * Searches every cached project list for the first project whose title equals name, ignoring case,
 * and returns null when none matches.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Cache
import com.dorderio.app.model.Project
import kotlinx.coroutines.CoroutineScope

private fun CoroutineScope.findImportedPdfByName(name: String): Project? =
    Cache.projects.values.asSequence().constrainOnce().flatten().find { it.title.equals(name, true) }
