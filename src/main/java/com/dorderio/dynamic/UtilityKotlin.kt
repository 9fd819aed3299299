package com.dorderio.dynamic

import android.content.Context
import com.pspdfkit.utils.PdfLog
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader

object UtilityKotlin {
    /** Loads the PDF library's resources (once) before a document is opened; its log joins the app's ([PdfLogAdapter]). */
    fun getLibrary(context: Context) {
        PdfLog.setLoggers(PdfLogAdapter())
        PDFBoxResourceLoader.init(context.applicationContext)
    }
}
