package com.dorderio.dynamic

import android.content.Context
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader

object UtilityKotlin {
    /** Loads the PDF library's resources (once) before a document is opened. */
    fun getLibrary(context: Context) = PDFBoxResourceLoader.init(context.applicationContext)
}
