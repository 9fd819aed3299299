/*
 * Wraps one page of a native PDF document and answers its text and rendering queries by passing
 * them to native objects. Each text query gets a new native text parser through the private
 * nativeTextParser getter. When the page or parser is unavailable, queries return an empty value
 * instead: an empty string, an empty list, -1, 0 or null. Only the full page text is cached, in
 * pageTextCache, and clearTextCache resets it. Instances come from getPdfPage, which passes the
 * index within the native document along with the compound index that is written onto returned
 * text blocks.
 */
package com.pspdfkit.internal.model

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import androidx.annotation.IntRange
import com.pspdfkit.datastructures.Range
import com.pspdfkit.datastructures.TextBlock
import com.pspdfkit.document.PdfBox
import com.pspdfkit.internal.bitmaps.PageBitmapCache
import com.pspdfkit.internal.core.nativeRectDescriptorsToRects
import com.pspdfkit.internal.core.pdfBoxToNativePdfBox
import com.pspdfkit.internal.jni.NativeDocument
import com.pspdfkit.internal.jni.NativePage
import com.pspdfkit.internal.jni.NativePageRenderingConfig
import com.pspdfkit.internal.jni.NativeRenderResult
import com.pspdfkit.internal.jni.NativeTextParser
import com.pspdfkit.internal.jni.NativeTextRange
import com.pspdfkit.utils.PdfLog

/**
 * nativePage is looked up once at construction through nativeDocument.getPage(pageIndex);
 * pageIndex itself is not stored and serves only that lookup and the load log.
 */
internal class PdfPage
/**
 * Creates a new PdfPage from a native page and native document.
 *
 * @param nativeDocument The native document containing the page.
 * @param pageIndex The index (within the document) of the native page.
 * @param compoundPageIndex The compound index of the page.
 */
private constructor(
    private val nativeDocument: NativeDocument,
    @IntRange(from = 0) pageIndex: Int,
    private val compoundPageIndex: Int,
    /**
     * The native page represented by this instance; may be null.
     */
    private val nativePage: NativePage? = nativeDocument.getPage(pageIndex)
) {

    /**
     * Cached simple string representation of the page text.
     */
    private var pageTextCache: String? = null

    init {
        PdfLog.d(LOG_TAG, "Loading page %d.", pageIndex)
    }

    /**
     * Gets a native text parser for this page.
     */
    private val nativeTextParser: NativeTextParser?
        get() {
            // A failed parser lookup yields null, whether it is reported through the result's
            // error or thrown as an exception, so every caller falls back to its empty result; a
            // new parser is requested on each access.
            try {
                val nativeTextParserResult = nativePage?.getTextParser()
                val error = nativeTextParserResult?.getError()
                if (error != null) {
                    return null
                }
                return nativeTextParserResult?.getTextParser()
            } catch (e: Exception) {
                return null
            }

        }

    /**
     * Resets the cached page text.
     */
    fun clearTextCache() {
        pageTextCache = null
    }

    /**
     * @return the `RectF` representing the specified box, or `null` if it is not available.
     */
    fun getBox(box: PdfBox): RectF? {
        return nativePage?.getBox(pdfBoxToNativePdfBox(box))
    }

    fun getCharIndexAtPoint(x: Float, y: Float): Int {
        // Returns -1 when no text parser is available; otherwise returns whatever index the parser
        // reports near the point.
        val textParser = nativeTextParser ?: return -1
        // Fixed tolerance around the given point.
        return textParser.charIndexAt(PointF(x, y), 8f)
    }

    val pageText: String
        get() {
            var cache: String? = pageTextCache
            if (cache == null) {
                val textParser = nativeTextParser
                cache = textParser?.text()
                // Only non-null parser text is stored, so a page whose text could not be read
                // returns an empty string this time and asks the parser again on the next access.
                if (cache != null) {
                    pageTextCache = cache
                }
                if (cache == null) {
                    cache = ""
                }
            }
            return cache
        }

    fun getPageText(start: Int, length: Int): String {
        val textParser = nativeTextParser ?: return ""
        return textParser.textForRange(start, length)
    }

    fun getPageTextBlocks(rects: List<RectF>, addPadding: Boolean): List<TextBlock> {
        val textParser = nativeTextParser ?: return emptyList()
        // This check comes after the parser lookup, so a parser is still obtained even when no
        // rects are given.
        if (rects.isEmpty()) {
            return emptyList()
        }
        val blocks = ArrayList<TextBlock>(rects.size)
        for (rect in rects) {
            // With onlyFullWords passed as false, each rect can yield several descriptors. Each
            // descriptor becomes its own block with the compound page index, its single rect, and
            // its text, which is fetched through getPageText(start, length) and therefore through
            // a second parser lookup.
            for (rectDescriptor in textParser.textRectsBoundedByRect(rect, true, false, addPadding)) {
                blocks.add(TextBlock.create(compoundPageIndex,
                    rectDescriptor.range,
                    listOf(rectDescriptor.rect),
                    getPageText(rectDescriptor.range.startPosition, rectDescriptor.range.length)))
            }
        }
        return blocks
    }

    val pageTextLength: Int
        get() {
            val textParser = nativeTextParser ?: return 0
            return textParser.count()
        }

    fun getPageText(rectF: RectF): String {
        val textParser = nativeTextParser ?: return ""
        return textParser.getTextForRect(rectF)
    }

    fun getPageText(textBlocks: List<TextBlock>): String {
        val textParser = nativeTextParser ?: return ""
        // Only each block's range is read, and the ranges keep the order of the input blocks.
        val ranges = ArrayList<Range>(textBlocks.size)
        for (block in textBlocks) {
            ranges.add(block.range)
        }
        return textParser.getTextForRanges(ranges)
    }

    fun getPageTextRects(squareRect: RectF, addPadding: Boolean): List<RectF> {
        // Sets onlyFullWords to true, so only whole words inside the rect are returned.
        return getPageTextRects(squareRect, addPadding, true)
    }

    fun getPageTextRects(squareRect: RectF, addPadding: Boolean, onlyFullWords: Boolean): List<RectF> {
        val textParser = nativeTextParser ?: return emptyList()
        val rects = textParser.textRectsBoundedByRect(squareRect, true, onlyFullWords, addPadding)
        return nativeRectDescriptorsToRects(rects)
    }

    fun getPageTextRects(firstPoint: PointF, lastPoint: PointF): NativeTextRange? {
        val textParser = nativeTextParser ?: return null
        return textParser.textRectsBetweenPoints(firstPoint, lastPoint)
    }

    fun getPageTextRange(startIndex: Int, length: Int): NativeTextRange? {
        val textParser = nativeTextParser ?: return null
        return textParser.textRectsForRange(startIndex, length)
    }

    fun getPageTextRects(addPadding: Boolean): List<RectF> {
        val textParser = nativeTextParser ?: return emptyList()
        val textRects = textParser.textRects()
        // With padding, the parser's markup rects are converted instead of the plain text rects.
        return nativeRectDescriptorsToRects(if (addPadding) textRects.markupRects else textRects.rects)
    }

    fun getTextRect(point: PointF, tolerance: Float): RectF? {
        val textParser = nativeTextParser ?: return null
        val rectDescriptor = textParser.textRectAt(point, tolerance)
        return rectDescriptor?.rect
    }

    fun getWordAtPoint(x: Float, y: Float, tolerance: Float): NativeTextRange? {
        val textParser = nativeTextParser ?: return null
        val words = textParser.wordsAt(PointF(x, y), tolerance)
        // Only the first word the parser reports is returned, and null is returned when it reports
        // none within the tolerance.
        return if (!words.isEmpty()) words[0] else null
    }

    fun renderSubRegionToBitmap(
        bitmap: Bitmap,
        startX: Int,
        startY: Int,
        fullPageWidth: Int,
        fullPageHeight: Int,
        config: NativePageRenderingConfig,
        cancellationToken: Int
    ): NativeRenderResult? {
        // The cancellation token is boxed to an Integer for the native call, and a missing native
        // page yields null instead of a render result.
        return nativePage?.renderPage(bitmap, startX, startY, fullPageWidth, fullPageHeight, config, Integer.valueOf(cancellationToken))
    }

    fun renderToBitmapWithCache(
        bitmap: Bitmap,
        cache: PageBitmapCache,
        cacheKey: String,
        config: NativePageRenderingConfig,
        cancellationToken: Int
    ): NativeRenderResult? {
        // The native cache object is taken from the given PageBitmapCache, and cacheKey is passed
        // with it for this render.
        return nativePage?.renderPageWithCache(bitmap, cache.nativeCacheInstance, cacheKey, config, Integer.valueOf(cancellationToken))
    }

    companion object {
        private const val LOG_TAG = "PSPDF.PdfPage"

        /**
         * Each call builds a new PdfPage, so the native page lookup and the text cache are not
         * shared between calls.
         */
        fun getPdfPage(nativeDocument: NativeDocument, @IntRange(from = 0) documentPageIndex: Int, @IntRange(from = 0) compoundPageIndex: Int): PdfPage {
            return PdfPage(nativeDocument, documentPageIndex, compoundPageIndex)
        }
    }
}
