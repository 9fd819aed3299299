/*
 * Opens the source PDF with the password and writes a secured copy through
 * PspdfDocument.writeSecured. UtilityKotlin.getLibrary is called before loading.
 */
package com.dorderio.dynamic

import android.content.Context
import android.net.Uri
import com.tom_roush.pdfbox.pdmodel.PDDocument
import java.io.File
import kotlinx.coroutines.sync.withLock

suspend fun securePdf(context: Context, sourceFile: File, password: String, outputFile: File, externalUri: Uri) {
    UtilityKotlin.getLibrary(context)
    val doc = PDDocument.load(sourceFile, password)
    // Locked documents are written while holding the shared mutex
    if (doc.isEncrypted) {
        PspdfDocument.securityMutex().withLock {
            PspdfDocument.writeSecured(doc, context, outputFile, externalUri, password)
        }
    } else
        PspdfDocument.writeSecured(doc, context, outputFile, externalUri, password)
}
