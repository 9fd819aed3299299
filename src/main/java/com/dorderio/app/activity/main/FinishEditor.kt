/*
 * Closes the design editor by finishing its activity.
 */
package com.dorderio.app.activity.main

internal fun DesignEditorActivity.finishEditor() {
    finish()
}
