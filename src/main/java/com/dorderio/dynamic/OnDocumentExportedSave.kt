package com.dorderio.dynamic

import android.content.SharedPreferences
import com.dorderio.dynamic.PspdfCoordinator.SaveListener

/**
 * Saves the exported document, passing [url] on only when it differs from [destinationPath].
 */
fun SaveListener.onDocumentExportedSave(destinationPath: String, url: String?, userPrefs: SharedPreferences) {
    // A null url stays null; keepOriginal comes from the listener, not the caller.
    saveDocument(destinationPath, url?.takeIf { it != destinationPath }, keepOriginal, userPrefs = userPrefs)
}
