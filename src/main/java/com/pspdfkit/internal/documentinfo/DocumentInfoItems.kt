/*
 * Builds the document-info sections for a PDF as three groups: content, changes and size. Each
 * group has a header, an icon and items filled from the document's metadata, page binding, page
 * count and file size. Missing text metadata becomes an empty string, dates are formatted with the
 * context's first locale, and keywords are joined into one line. Content items are flagged hidden
 * while changes and size items are not, and shouldHideItem honours that flag only outside editing
 * mode.
 */
package com.pspdfkit.internal.documentinfo

import android.content.Context
import android.text.format.Formatter
import androidx.core.os.ConfigurationCompat
import com.pspdfkit.R
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoGroup
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoItem
import com.pspdfkit.internal.ui.documentinfo.PageBindingDocumentInfoItem
import com.pspdfkit.internal.utilities.CoreFileUtils
import java.text.DateFormat
import java.util.Date
import java.util.Locale

/**
 * Groups come back in the fixed order content, changes, size, and each group keeps the order of
 * its items as written. A null result from formatFileSize falls back to an empty string.
 */
@Suppress("LongMethod")
internal fun provideItems(context: Context, pdfDocument: InternalPdfDocument): List<DocumentInfoGroup> {

    // Each entry pairs a Triple of group type, header text and icon resource with that group's
    // items. It is a list of pairs rather than a map, so the order of the groups is kept.
    val figureInfoMap =
        listOf(
            // Content group
            Triple(
                DocumentInfoGroup.Type.CONTENT,
                context.getString(R.string.pspdf__document_info_content),
                R.drawable.pspdf__ic_outline,
            ) to listOf(
                DocumentInfoItem(DocumentInfoItem.Type.TITLE, context.getString(R.string.pspdf__document_info_title), pdfDocument.pdfMetadata.title ?: "", isHidden = true),
                DocumentInfoItem(DocumentInfoItem.Type.AUTHOR, context.getString(R.string.pspdf__document_info_author), pdfDocument.pdfMetadata.author ?: "", isHidden = true),
                DocumentInfoItem(DocumentInfoItem.Type.SUBJECT, context.getString(R.string.pspdf__document_info_subject), pdfDocument.pdfMetadata.subject ?: "", isHidden = true),
                // Insert page binding document info item
                PageBindingDocumentInfoItem(context, pdfDocument.pageBinding),
                DocumentInfoItem(
                    DocumentInfoItem.Type.KEYWORDS,
                    context.getString(R.string.pspdf__document_info_keywords),
                    StringBuilder().apply {
                        // Null keywords are treated as an empty list, which gives an empty value
                        // that shouldHideGroup counts as having no content.
                        val keywords = pdfDocument.pdfMetadata.keywords ?: emptyList()
                        keywords.indices.forEach { index ->
                            append(keywords[index])
                            // The separator goes only between entries, so ["pdf", "draft"] becomes
                            // "pdf, draft" with no trailing comma, and a single keyword gets no
                            // separator.
                            if (index < keywords.size - 1) {
                                append(", ")
                            }
                        }
                    }.toString(),
                    isHidden = true,
                ),
            ),
            Triple(
                DocumentInfoGroup.Type.CHANGES,
                context.getString(R.string.pspdf__document_info_changes),
                R.drawable.pspdf__ic_info,
            ) to listOf(
                DocumentInfoItem(
                    DocumentInfoItem.Type.CREATION_DATE,
                    context.getString(R.string.pspdf__document_info_creation_date),
                    context.getDateString(pdfDocument.pdfMetadata.creationDate),
                    isHidden = false,
                ),
                DocumentInfoItem(
                    DocumentInfoItem.Type.MODIFICATION_DATE,
                    context.getString(R.string.pspdf__document_info_mod_date),
                    context.getDateString(pdfDocument.pdfMetadata.modificationDate),
                    isHidden = false,
                ),
                DocumentInfoItem(
                    DocumentInfoItem.Type.CREATOR,
                    context.getString(R.string.pspdf__document_info_content_creator),
                    pdfDocument.pdfMetadata.creator ?: "",
                    isHidden = false,
                ),
                DocumentInfoItem(
                    DocumentInfoItem.Type.PRODUCER,
                    context.getString(R.string.pspdf__document_info_producer),
                    pdfDocument.pdfMetadata.producer ?: "",
                    isHidden = false,
                ),
            ),
            Triple(
                DocumentInfoGroup.Type.SIZE,
                context.getString(R.string.pspdf__size),
                R.drawable.pspdf__ic_size,
            ) to listOf(
                DocumentInfoItem(
                    DocumentInfoItem.Type.NUMBER_OF_PAGES,
                    context.getString(R.string.pspdf__document_info_number_pf_pages),
                    pdfDocument.pageCount.toString(),
                    isHidden = false,
                ),
                DocumentInfoItem(
                    DocumentInfoItem.Type.FILE_SIZE,
                    context.getString(R.string.pspdf__document_info_file_size),
                    Formatter.formatFileSize(context, CoreFileUtils.getFileSize(pdfDocument.documentSource)) ?: "",
                    isHidden = false,
                ),
            ),
        )

    val documentInfoList = mutableListOf<DocumentInfoGroup>()

    // The Triple's first, second and third parts map to the group's type, header and icon, and the
    // paired list becomes its items.
    figureInfoMap.forEach { (info, items) ->
        documentInfoList += DocumentInfoGroup(
            type = info.first,
            header = info.second,
            iconResourceId = info.third,
            items = items,
        )
    }

    // toList returns a read-only copy, so callers cannot add to the list being built here.
    return documentInfoList.toList()
}

/**
 * Returns the [DateFormat] to use for [Date] objects in this locale.
 */
private fun Locale.getDateFormat(): DateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, this)

/**
 * Formats a nullable [Date] with the context's primary locale.
 *
 * @returns The formatted date, or an empty string if the date or locale is missing.
 */
private fun Context.getDateString(date: Date?): String = date?.let {
    // Only the first locale of the configuration is used. If the locale list is empty, get(0)
    // gives null, and the elvis above turns that into an empty string.
    val locale = ConfigurationCompat.getLocales(resources.configuration).get(0)
    // The format shows the date in long style and the time in short style, following the locale's
    // own conventions.
    locale?.getDateFormat()?.format(date)
} ?: ""
