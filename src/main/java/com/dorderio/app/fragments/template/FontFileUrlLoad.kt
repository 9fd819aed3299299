/*
 * Delegates straight to refreshItems; fontFileUrl calls it on the UI dispatcher.
 */
package com.dorderio.app.fragments.template

internal suspend fun GeneratedTemplates.fontFileUrlLoad() {
    refreshItems()
}
