/*
 * Returns false once isAlive() reports false, and true otherwise.
 */
package com.dorderio.app.fragments.template

import com.dorderio.core.util.isAlive

suspend fun GeneratedTemplates.generateAndDownloadTemplatesStep(caption: String): Boolean {
    if (!isAlive())
        return false

    return true
}
