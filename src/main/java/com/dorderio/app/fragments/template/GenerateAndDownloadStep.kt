package com.dorderio.app.fragments.template

import com.dorderio.core.util.isFragmentAlive

/**
 * Returns false once the fragment is no longer alive, so callers can stop; otherwise true.
 */
suspend fun GeneratedTemplates.generateAndDownloadTemplatesStep(caption: String): Boolean {
    if (!isFragmentAlive())
        return false

    return true
}
