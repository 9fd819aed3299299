package com.pspdfkit.internal.document.processor

import android.content.Context
import android.graphics.Matrix
import android.net.Uri
import com.pspdfkit.annotations.BlendMode
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.document.processor.ComparisonDocument
import com.pspdfkit.document.processor.PagePdf
import com.pspdfkit.document.processor.PdfProcessor
import com.pspdfkit.document.processor.PdfProcessorTask
import java.io.File
import java.io.IOException

/**
 * Utility class for creating differential document output in the form of a new PDF file. Contains
 * specific helpers for document comparison and for changing the stroke color in a
 * ComparisonDocument.
 * @see PdfProcessor
 */
object DocumentComparison {

    /**
     * Creates a comparison PDF by merging a page from a new document into the provided base
     * document using the provided blend mode and transformation.
     *
     * @see [PdfProcessor]
     *
     * @param context action context for accessing device resources
     * @param oldDocumentUri a source for the old document; that is, the unchanged version of the
     * document being compared
     * @param oldPageIndex the index of the page of the old document the new page is merged onto
     * @param newDocumentUri a source for the new document; that is, the changed version of the
     * document to be compared
     * @param newPageIndex the index of the page of the new document to merge
     * @param outputFileName base name of the file we will create
     * @param transformationMatrix a [Matrix] used for affine transformation of the new page
     * @param blendMode the [BlendMode] to use for compositing the new page
     * @return a URI which points to the newly created PDF.
     */
    @Throws(IOException::class)
    fun generateComparisonDocument(
        context: Context,
        oldDocumentUri: Uri,
        oldPageIndex: Int,
        newDocumentUri: Uri,
        newPageIndex: Int,
        outputFileName: String,
        transformationMatrix: Matrix = Matrix(),
        blendMode: BlendMode = BlendMode.DARKEN,
    ): Uri {
        // ".pdf" is always appended, so outputFileName should be passed without an extension. The
        // file goes into the app's internal files directory.
        val newFile = File(context.filesDir, outputFileName + ".pdf")
        val oldDocument = PdfDocumentLoader.openDocument(context, oldDocumentUri)
        // The new page is transformed by transformationMatrix before merging. The default Matrix()
        // is the identity, so the page is then placed unchanged.
        val pagePDF = PagePdf(
            context,
            newDocumentUri,
            newPageIndex,
            transformationMatrix,
        )
        // The new page is composited onto the old document's page at oldPageIndex using blendMode.
        // The default is DARKEN, so overlapping content from both versions shows the darker of the
        // two.
        val task = PdfProcessorTask.fromDocument(oldDocument).mergePage(pagePDF, oldPageIndex, blendMode)
        PdfProcessor.processDocument(task, newFile)
        return Uri.fromFile(newFile)
    }

    /**
     * Creates a new PDF by changing the stroke color of a page of a [ComparisonDocument].
     * Uses [PdfProcessor] to change the stroke color.
     *
     * @see [PdfProcessor]
     *
     * @param context action context for accessing device resources
     * @param comparisonDocument a [ComparisonDocument] representing the document which will have its
     * stroke color changed.
     * @param outputFileName base name of the file we will create
     * @return a URI which points to the newly created PDF.
     */
    @Throws(IOException::class)
    fun changeStrokeColor(
        context: Context,
        comparisonDocument: ComparisonDocument,
        outputFileName: String,
    ): Uri {
        val newFile = File(context.filesDir, outputFileName + ".pdf")
        val document = PdfDocumentLoader.openDocument(context, comparisonDocument.documentSource)
        // Only the page at comparisonDocument.pageIndex has its strokes recolored, to lineColor.
        // All other pages are left as they are.
        val task = PdfProcessorTask.fromDocument(document).changeStrokeColorOnPage(comparisonDocument.pageIndex, comparisonDocument.lineColor)
        PdfProcessor.processDocument(task, newFile)
        return Uri.fromFile(newFile)
    }
}
