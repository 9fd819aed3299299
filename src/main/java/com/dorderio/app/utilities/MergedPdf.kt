package com.dorderio.app.utilities

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri
import com.dorderio.app.model.Project
import com.dorderio.dynamic.flattenableAnnotations
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.document.PdfDocument
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.multipdf.PDFMergerUtility
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import com.tom_roush.pdfbox.rendering.PDFRenderer
import com.tom_roush.pdfbox.util.Matrix as PdfMatrix
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.util.EnumSet
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Cache folder for PDFs written for conversion and merging. */
val Context.pdfCacheDir: File get() = File(cacheDir, "pdfs").also { it.mkdirs() }

/** Readies the PDF engine (once), then tells [onInitialized] whether it is ready. */
fun Context.ensurePdfToolsInitialized(onInitialized: (Boolean) -> Unit) {
    PDFBoxResourceLoader.init(applicationContext)
    onInitialized(PDFBoxResourceLoader.isReady())
}

/**
 * Opens [file] with the [project]'s password (if any). Null when it can't be read or the password
 * doesn't open it.
 */
suspend fun Context.openPdf(file: File, name: String?, project: Project?): MergedPdf? = withContext(Dispatchers.IO) {
    PDFBoxResourceLoader.init(applicationContext)
    try {
        MergedPdf(applicationContext, file, name, PDDocument.load(file, project?.password.orEmpty()))
    } catch (e: IOException) {
        null
    }
}

/** An open PDF file, which the PDF tools change and write to new files. */
class MergedPdf(
    private val context: Context,
    val file: File,
    val name: String?,
    private val document: PDDocument
) : Closeable {
    private val pdfDocument = PdfDocument(document)

    fun countPages(): Int = document.numberOfPages

    /** The width and height of [page] in points. */
    fun pageSize(page: Int): Pair<Float, Float> = document.getPage(page).cropBox.let { it.width to it.height }

    /**
     * Renders [page] at [width] x [height] pixels over [backgroundColor].
     */
    suspend fun renderBitmap(page: Int, width: Int, height: Int, backgroundColor: Int): Bitmap = withContext(Dispatchers.IO) {
        val box = document.getPage(page).cropBox
        val rendered = PDFRenderer(document).renderImage(page, width / box.width)
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
            Canvas(it).apply {
                drawColor(backgroundColor)
                drawBitmap(rendered, Matrix().apply { setScale(width.toFloat() / rendered.width, height.toFloat() / rendered.height) }, Paint(Paint.FILTER_BITMAP_FLAG))
            }
            rendered.recycle()
        }
    }

    /** Appends the pages of [others] to this document and writes the whole as [name].pdf. */
    suspend fun merge(others: List<File>, name: String): File = withContext(Dispatchers.IO) {
        val merger = PDFMergerUtility()
        for (other in others) {
            PDDocument.load(other).use { merger.appendDocument(document, it) }
        }
        document.isAllSecurityToBeRemoved = true
        File(context.pdfCacheDir, "$name.pdf").also { document.save(it) }
    }

    /**
     * Writes this document with the options to [output] (or to [input] when given), and returns the
     * written file; returns [file] itself when no option changes anything. [pages] keeps only those
     * page indexes, when not empty. [setPassword] with no [newPassword] removes the password and any
     * restrictions; [secure] grants no rights but viewing to anyone without the owner password.
     */
    suspend fun applyOptions(
        output: File,
        input: Uri?,
        newPassword: String?,
        setPassword: Boolean,
        secure: Boolean,
        flattenAnnotations: Boolean,
        flattenRedactions: Boolean,
        flattenForms: Boolean,
        pages: IntArray,
        forConversion: Boolean,
        forImport: Boolean
    ): File? = withContext(Dispatchers.IO) {
        val subset = pages.isNotEmpty() && pages.sorted() != (0 until countPages()).toList()
        if (!setPassword && !secure && !flattenAnnotations && !flattenRedactions && !flattenForms && !subset)
            return@withContext file

        if (flattenForms) document.documentCatalog.acroForm?.flatten()
        val flatten = mutableListOf<Annotation>()
        if (flattenAnnotations) flatten += flattenableAnnotations(pdfDocument)
        if (flattenRedactions) flatten += pdfDocument.annotationProvider.getAllAnnotationsOfType(EnumSet.of(AnnotationType.REDACT))
        flatten.forEach { flatten(it) }

        if (subset) {
            for (i in countPages() - 1 downTo 0) if (i !in pages) document.removePage(i)
        }

        val password = if (setPassword) newPassword else null
        if (setPassword && password.isNullOrEmpty() && !secure) {
            document.isAllSecurityToBeRemoved = true
        } else if (!password.isNullOrEmpty() || secure) {
            val permissions = if (secure) AccessPermission().apply {
                setCanPrint(false); setCanModify(false); setCanExtractContent(false); setCanModifyAnnotations(false)
                setCanFillInForm(false); setCanAssembleDocument(false); setCanPrintFaithful(false)
            } else AccessPermission()
            val owner = if (secure) UUID.randomUUID().toString() else password!!
            document.protect(StandardProtectionPolicy(owner, password.orEmpty(), permissions).apply { encryptionKeyLength = 128 })
        }

        if (input != null) {
            context.contentResolver.openOutputStream(input)?.use { document.save(it) } ?: return@withContext null
        } else {
            document.save(output)
        }
        output
    }

    /**
     * Writes each of [pages] (indexes) to its own file in [format] in [folder]: a one-page PDF (with the
     * password options, like [applyOptions]) or a rendered JPG or PNG. The flatten options apply
     * to every page first.
     */
    suspend fun splitPages(
        pages: IntArray,
        format: ExportFormat,
        newPassword: String?,
        setPassword: Boolean,
        flattenAnnotations: Boolean,
        flattenRedactions: Boolean,
        flattenForms: Boolean,
        folder: File = context.pdfCacheDir
    ): Array<File> = withContext(Dispatchers.IO) {
        if (flattenForms) document.documentCatalog.acroForm?.flatten()
        val flatten = mutableListOf<Annotation>()
        if (flattenAnnotations) flatten += flattenableAnnotations(pdfDocument)
        if (flattenRedactions) flatten += pdfDocument.annotationProvider.getAllAnnotationsOfType(EnumSet.of(AnnotationType.REDACT))
        flatten.forEach { flatten(it) }

        val baseName = (name ?: file.nameWithoutExtension).removeSuffix(".pdf")
        pages.map { index ->
            val output = File(folder, "${baseName}_${index + 1}.${format.extension}")
            when (format) {
                ExportFormat.JPG, ExportFormat.PNG -> {
                    val bitmap = PDFRenderer(document).renderImage(index, 2f)
                    output.outputStream().use {
                        bitmap.compress(if (format == ExportFormat.PNG) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 90, it)
                    }
                    bitmap.recycle()
                }
                else -> PDDocument().use { single ->
                    single.importPage(document.getPage(index))
                    val password = if (setPassword) newPassword else null
                    if (!password.isNullOrEmpty())
                        single.protect(StandardProtectionPolicy(password, password, AccessPermission()).apply { encryptionKeyLength = 128 })
                    single.save(output)
                }
            }
            output
        }.toTypedArray()
    }

    // Draws the annotation's appearance into its page's content and removes the annotation.
    private fun flatten(annotation: Annotation) {
        val pdAnnotation = annotation.pdfAnnotation
        val page = document.getPage(annotation.pageIndex)
        val appearance = pdAnnotation.normalAppearanceStream
        if (appearance != null && !pdAnnotation.isHidden) {
            val rect = pdAnnotation.rectangle
            val bbox = appearance.bBox
            PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND, true, true).use { stream ->
                stream.saveGraphicsState()
                stream.transform(PdfMatrix.getTranslateInstance(rect.lowerLeftX, rect.lowerLeftY))
                if (bbox.width > 0 && bbox.height > 0)
                    stream.transform(PdfMatrix.getScaleInstance(rect.width / bbox.width, rect.height / bbox.height))
                stream.transform(PdfMatrix.getTranslateInstance(-bbox.lowerLeftX, -bbox.lowerLeftY))
                stream.drawForm(appearance)
                stream.restoreGraphicsState()
            }
        }
        page.annotations = page.annotations.filter { it.cosObject != pdAnnotation.cosObject }
    }

    /** Set once the document is closed. */
    var isClosed = false
        private set

    override fun close() {
        document.close()
        isClosed = true
    }
}

/**
 * [file] with the flatten options applied and only [pages] kept (all when null), written to the PDF
 * cache folder as [name]; [file] itself when nothing changes, null when it can't be read.
 */
suspend fun Context.pdfAnnotationsAndFormsFlattenedSuspend(
    file: File, name: String, flattenAnnotations: Boolean, flattenRedactions: Boolean, flattenForms: Boolean,
    pages: IntArray? = null, forConversion: Boolean, prefs: android.content.SharedPreferences
): File? = openPdf(file, name, null)?.use { pdf ->
    pdf.applyOptions(File(pdfCacheDir, "${name.removeSuffix(".pdf")}-export.pdf"), null, null, false, false,
        flattenAnnotations, flattenRedactions, flattenForms, pages ?: IntArray(0), forConversion, false)
}?.also { prefs.edit().putBoolean("prefsKeyPdfFlattenedForUrl_${it.path}", flattenAnnotations || flattenRedactions || flattenForms).apply() }

/**
 * Exports [pages] of [project]'s PDF on the device: one PDF of those pages, or an image per page;
 * null when the file can't be read or written.
 */
suspend fun exportPages(
    context: Context, project: Project, pages: IntArray, format: ExportFormat, newPassword: String?, setPassword: Boolean,
    secure: Boolean, flattenAnnotations: Boolean, flattenRedactions: Boolean, flattenForms: Boolean
): List<File>? = context.openPdf(File(project.localFilePath()), File(project.localFilePath()).nameWithoutExtension, project)?.use { pdf ->
    try {
        if (format.isImage) pdf.splitPages(pages, format, newPassword, setPassword, flattenAnnotations, flattenRedactions, flattenForms).toList()
        else listOfNotNull(pdf.applyOptions(File(context.pdfCacheDir, "${pdf.file.nameWithoutExtension}-pages.pdf"), null, newPassword,
            setPassword, secure, flattenAnnotations, flattenRedactions, flattenForms, pages, false, false))
    } catch (e: IOException) {
        null
    }
}

/** A server queue of this many files ahead, as a share of progress done. */
fun Int.toProgress(): Int = 100 / (coerceAtLeast(0) + 1)
