/*
 * Opens a PDF editor app for a downgrade, taking the first match in order: the App.PDF_EDITOR
 * entry, then the "com.dorderio.pdfeditor" package, then "com.dorderio.pdf". When none is
 * installed, it still calls openApp with PDF_EDITOR.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.openApp
import com.dorderio.app.utilities.openAppOrStore

suspend fun SettingsActivity.setupPreferencesPdfEditorDowngrade() {
    when {
        App.PDF_EDITOR.isInstalled(this) -> openApp(App.PDF_EDITOR, "downgrade")
        App.isPackageInstalled("com.dorderio.pdfeditor", this) -> openAppOrStore("com.dorderio.pdfeditor", "downgrade")
        App.isPackageInstalled("com.dorderio.pdf", this) -> openAppOrStore("com.dorderio.pdf", "downgrade")
        else -> openApp(App.PDF_EDITOR, "downgrade")
    }
}
