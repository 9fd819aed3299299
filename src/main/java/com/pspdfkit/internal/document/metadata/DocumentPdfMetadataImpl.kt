/*
 * Exposes a document's PDF metadata both as raw PdfValue entries and as typed properties, reading
 * and writing through the native metadata object inherited from DocumentMetadata. Every write goes
 * through set, which checks canEdit and writes to the native object. It then copies the value of
 * any of the eight standard keys into the standardMetadata string map and marks the metadata
 * dirty. The typed getters read only that map and convert dates and keyword lists from its
 * strings, while get and getMetadata query the native object directly.
 */
package com.pspdfkit.internal.document.metadata

import android.text.TextUtils
import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.document.PdfValue
import com.pspdfkit.document.metadata.DocumentPdfMetadata
import com.pspdfkit.internal.document.MetadataConverters
import com.pspdfkit.internal.jni.NativeDateUtilities
import com.pspdfkit.internal.model.InternalPdfDocument
import java.util.Arrays
import java.util.Date
import java.util.HashMap

@StabilityInferred(parameters = 1)
class DocumentPdfMetadataImpl(document: InternalPdfDocument, canEdit: Boolean) :
    DocumentMetadata(document, canEdit), DocumentPdfMetadata {

    override fun get(key: String): PdfValue? {
        // Bypasses standardMetadata, so any key, standard or custom, is read straight from the
        // native object; the result is null when the conversion yields null.
        return MetadataConverters.nativePdfObjectToPdfValue(nativeDocumentMetadata.getFromPDF(key, 0))
    }

    override fun set(key: String, value: PdfValue?) {
        // The read-only check runs before the lock is taken, so a non-editable instance throws
        // UnsupportedOperationException without touching native or cached state.
        if (!canEdit) {
            throw UnsupportedOperationException("Document metadata are read-only!")
        }

        // Locking on this keeps the native write, the cache update and the dirty flag together
        // relative to getMetadata, which takes the same lock.
        synchronized(this) {
            nativeDocumentMetadata.setInPDF(key, MetadataConverters.pdfValueToNativePdfObject(value), 0)

            // Only standard keys are mirrored; a null value removes the entry so the typed getter
            // returns null, otherwise the value's string form is cached.
            if (STANDARD_METADATA_KEYS.contains(key)) {
                if (value == null) {
                    standardMetadata.remove(key)
                } else {
                    standardMetadata[key] = value.string
                }
            }
            // Any successful call sets the dirty flag, even if the stored value did not change.
            isDirty = true
        }
    }

    override var title: String?
        get() = standardMetadata[PDF_METADATA_TITLE]
        set(title) = set(PDF_METADATA_TITLE, if (title == null) null else PdfValue(title))

    override var author: String?
        get() = standardMetadata[PDF_METADATA_AUTHOR]
        set(author) = set(PDF_METADATA_AUTHOR, if (author == null) null else PdfValue(author))

    override var subject: String?
        get() = standardMetadata[PDF_METADATA_SUBJECT]
        set(subject) = set(PDF_METADATA_SUBJECT, if (subject == null) null else PdfValue(subject))

    override var keywords: List<String>?
        get() {
            val keywordsString = standardMetadata[PDF_METADATA_KEYWORDS] ?: return null
            val keywordsArray = ArrayList<String>()
            // Split on commas (ignoring surrounding whitespace) and drop trailing empty parts.
            for (keyword in keywordsString.split("\\s*,\\s*".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
                if (!TextUtils.isEmpty(keyword)) {
                    keywordsArray.add(keyword)
                }
            }
            // A stored empty string yields null, whereas a string such as ", " yields an empty
            // list.
            return if (keywordsString.isEmpty()) null else keywordsArray
        }
        set(keywords) {
            // A null or empty list removes the Keywords entry rather than storing an empty string.
            if (keywords == null || keywords.isEmpty()) {
                set(PDF_METADATA_KEYWORDS, null)
            } else {
                val keywordsString = StringBuilder()
                for (i in keywords.indices) {
                    // Empty entries are skipped, and entries are joined with bare commas, so [a,
                    // "", b] is stored as "a,b".
                    if (!TextUtils.isEmpty(keywords[i])) {
                        keywordsString.append(keywords[i])
                        if (i < keywords.size - 1) {
                            keywordsString.append(",")
                        }
                    }
                }
                set(PDF_METADATA_KEYWORDS, PdfValue(keywordsString.toString()))
            }
        }

    override var creator: String?
        get() = standardMetadata[PDF_METADATA_CREATOR]
        set(creator) = set(PDF_METADATA_CREATOR, if (creator == null) null else PdfValue(creator))

    override var producer: String?
        get() = standardMetadata[PDF_METADATA_PRODUCER]
        set(producer) = set(PDF_METADATA_PRODUCER, if (producer == null) null else PdfValue(producer))

    override var creationDate: Date?
        get() {
            val dateString = standardMetadata[PDF_METADATA_CREATION_DATE] ?: return null
            // The cached string is parsed by the native date utilities, and the setters below
            // format dates through the same utilities.
            return NativeDateUtilities.stringToPdfDate(dateString)
        }
        set(creationDate) {
            // A null date removes the entry instead of writing an empty value.
            if (creationDate == null) {
                set(PDF_METADATA_CREATION_DATE, null)
            } else {
                set(
                    PDF_METADATA_CREATION_DATE,
                    PdfValue(NativeDateUtilities.pdfDateToString(creationDate)),
                )
            }
        }

    override var modificationDate: Date?
        get() {
            val dateString = standardMetadata[PDF_METADATA_MODIFICATION_DATE] ?: return null
            return NativeDateUtilities.stringToPdfDate(dateString)
        }
        set(modificationDate) {
            if (modificationDate == null) {
                set(PDF_METADATA_MODIFICATION_DATE, null)
            } else {
                set(
                    PDF_METADATA_MODIFICATION_DATE,
                    PdfValue(NativeDateUtilities.pdfDateToString(modificationDate)),
                )
            }
        }

    override fun getMetadata(): Map<String, PdfValue> {
        val metadata = HashMap<String, PdfValue>()
        // The key list and the value lookups happen under one lock, so a concurrent set cannot
        // change entries between them.
        synchronized(this) {
            val keys: List<String> = nativeDocumentMetadata.getTopLevelKeysFromPDF(0)
            for (key in keys) {
                // Entries whose conversion gives null are left out of the returned map.
                val value =
                    MetadataConverters.nativePdfObjectToPdfValue(nativeDocumentMetadata.getFromPDF(key, 0)) ?: continue
                metadata[key] = value
            }
        }
        // A new HashMap is returned on each call, so changing it does not change the document's
        // metadata.
        return metadata
    }

    companion object {
        private const val PDF_METADATA_TITLE = "Title"
        private const val PDF_METADATA_AUTHOR = "Author"
        private const val PDF_METADATA_SUBJECT = "Subject"
        private const val PDF_METADATA_KEYWORDS = "Keywords"
        private const val PDF_METADATA_CREATOR = "Creator"
        private const val PDF_METADATA_PRODUCER = "Producer"
        private const val PDF_METADATA_CREATION_DATE = "CreationDate"
        private const val PDF_METADATA_MODIFICATION_DATE = "ModDate"
        /**
         * Keys outside this list are written only to the native object and never appear in
         * standardMetadata.
         */
        private val STANDARD_METADATA_KEYS = Arrays.asList(
            PDF_METADATA_TITLE, PDF_METADATA_AUTHOR, PDF_METADATA_SUBJECT,
            PDF_METADATA_KEYWORDS, PDF_METADATA_CREATOR, PDF_METADATA_PRODUCER,
            PDF_METADATA_CREATION_DATE, PDF_METADATA_MODIFICATION_DATE,
        )
    }
}
