/*
 * Builds lists of DocumentSource objects by pairing each data provider or URI with the password
 * and content signature at the same list position. It also derives a display title from a source.
 * The two builders share the same loop shape.
 */
@file:JvmName("DocumentSourceUtils")

package com.pspdfkit.internal.model

import android.net.Uri
import com.pspdfkit.document.DocumentSource
import com.pspdfkit.document.providers.DataProvider
import com.pspdfkit.internal.utilities.FileUtils
import com.pspdfkit.internal.utilities.Utilities

@JvmOverloads
fun getDocumentSourcesFromDataProviders(
    sources: List<DataProvider>,
    passwords: List<String>? = null,
    contentSignatures: List<String>? = null,
): List<DocumentSource> {
    val documentSources = ArrayList<DocumentSource>(sources.size)

    for (i in sources.indices) {
        val dataProvider = sources[i]
        // Entries are matched by position: the element at index 2 takes the password and signature
        // at index 2, fetched through Utilities.itemOrNull.
        val password = Utilities.itemOrNull(passwords, i)
        val contentSignature = Utilities.itemOrNull(contentSignatures, i)
        documentSources.add(DocumentSource(dataProvider, password, contentSignature))
    }

    return documentSources
}

@JvmOverloads
fun getDocumentSourcesFromUris(
    uris: List<Uri>,
    passwords: List<String>? = null,
    contentSignatures: List<String>? = null,
): List<DocumentSource> {
    val documentSources = ArrayList<DocumentSource>(uris.size)

    for (i in uris.indices) {
        val uri = uris[i]
        val password = Utilities.itemOrNull(passwords, i)
        val contentSignature = Utilities.itemOrNull(contentSignatures, i)
        documentSources.add(DocumentSource(uri, password, contentSignature))
    }

    return documentSources
}

fun DocumentSource.getTitle(): String? {
    // A file URI takes precedence, and its title is the file name without its extension.
    if (fileUri != null) {
        // Kotlin cannot smart-cast the fileUri property after the check, so it is read again.
        val nonNullUri = fileUri ?: throw IllegalStateException("fileUri is null")
        return FileUtils.getFileNameWithoutExtension(nonNullUri)
    }

    // Otherwise the provider's title is used, or null when there is no data provider.
    val dp = dataProvider
    return dp?.title
}
