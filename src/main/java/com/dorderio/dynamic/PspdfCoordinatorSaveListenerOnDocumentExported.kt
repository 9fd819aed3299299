/*
 * Registers a document written by save-as in the user's stored PDF list. The destination URI is
 * resolved to a local path, and saving over the open document only shows a duplicate notice.
 * Otherwise the path's stored URL, or the path itself, is looked up in a JSON list kept in
 * preferences. A known entry goes to onPdfAlreadyAdded. A new one is appended, saved and loaded as
 * a Project for notifyProject. UI callbacks run on the main dispatcher.
 */
package com.dorderio.dynamic

import android.net.Uri
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.core.base.editor
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.MediaProvider
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.deserialize
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.typeToken
import java.io.File
import kotlinx.coroutines.withContext

suspend fun PspdfCoordinator.SaveListener.onDocumentExported(destinationUri: Uri) {
    val context = contextRef.get() ?: return
    // The path from the first element of the resolved result is what gets compared and stored
    // below.
    val destinationPath = MediaProvider.resolveUri(destinationUri, context, forceCopy = true).first.path

    if (documentPath == destinationPath) {
        withContext(mainDispatcher()) {
            notifyDuplicate()
        }

        return
    }

    ErrorReporter.log("PDF added from save as $destinationUri - path $destinationPath")

    // Stops silently when the resolved file is missing, before preferences are read or changed.
    if (!File(destinationPath).exists())
        return

    val myPdfs = getUserPreferences()

    // Falls back to an empty list when the stored value cannot be parsed
    val pdfUrlsType = typeToken<MutableList<String>>()
    val myPdfUrls = myPdfs.getString("prefsKeyPdfUrls", "[]")!!.deserialize(pdfUrlsType) ?: "[]".deserialize(pdfUrlsType)!!
    // A per-path key may map the file to a URL. Without one, the path itself becomes the list
    // entry.
    val myPdfUrl = myPdfs.getString("prefsKeyUrlForPath_$destinationPath", destinationPath)!!

    if (myPdfUrl in myPdfUrls) {
        withContext(mainDispatcher()) {
            onPdfAlreadyAdded(destinationPath, myPdfUrl, myPdfs)
        }
    } else {
        // The membership check above keeps duplicates out, and the whole list is re-serialised to
        // persist the new entry.
        myPdfUrls += myPdfUrl
        myPdfs.editor.putString("prefsKeyPdfUrls", toJsonString(typeToken<MutableList<String>>(), myPdfUrls)).apply()

        val project = Project.load(
            myPdfUrl,
            myPdfs
        )

        withContext(mainDispatcher()) {
            notifyProject(project)
        }
    }
}
