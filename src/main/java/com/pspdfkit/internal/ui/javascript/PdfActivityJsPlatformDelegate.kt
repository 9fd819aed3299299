/*
 * Routes a script's print request to the UI, showing the print dialog or printing directly with
 * the script's options.
 */
package com.pspdfkit.internal.ui.javascript

import com.pspdfkit.internal.document.javascript.JsPlatformDelegate
import com.pspdfkit.internal.document.javascript.JsPrintParams
import com.pspdfkit.internal.ui.PdfUiImpl

class PdfActivityJsPlatformDelegate(val pdfUiImpl: PdfUiImpl) : JsPlatformDelegate {
    override fun printDocument(jsPrintParams: JsPrintParams): Boolean {
        if (jsPrintParams.uiEnabled) {
            pdfUiImpl.showPrintDialog()
        } else {
            pdfUiImpl.performPrint(jsPrintParams.printOptions)
        }
        // Reports success in both branches, whatever the dialog or print outcome.
        return true
    }
}
