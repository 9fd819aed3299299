package com.dorderio.app.network

import android.content.Intent
import android.content.SharedPreferences
import com.dorderio.app.Dorderio
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.cachedBrandKitFonts
import com.dorderio.app.utilities.fontFamilyAndVariant
import com.dorderio.app.utilities.isCompanyFlow
import com.dorderio.app.utilities.normalizeVariant
import com.dorderio.app.utilities.userPreferences
import com.dorderio.core.base.formatResString
import com.dorderio.core.base.getString
import com.dorderio.core.base.gson
import com.dorderio.pdf.R
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.cos.COSArray
import com.tom_roush.pdfbox.cos.COSDictionary
import com.tom_roush.pdfbox.cos.COSName
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDResources
import com.tom_roush.pdfbox.pdmodel.graphics.form.PDFormXObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import org.json.JSONObject
import java.io.File
import java.util.Collections
import java.util.IdentityHashMap

/** The tag a PDF puts before the name of a font it embeds only in part ("ABCDEF+Arial-BoldMT"). */
private val subsetTag = Regex("^[A-Z]{6}\\+")

val PdfImportService.repository: Repository get() = Dorderio.repository

/** The import of the PDF at [url] has been handed to the PDF server (its ready flag, which [resetImportState] clears). */
fun PdfImportService.isImporting(url: String) = userPreferences.getBoolean("prefsKeyPdfReadyForSubmissionForUrl_$url", false)

/** The import's failure for [url]: [message] over the reason [messageId], with a retry. */
fun PdfImportService.showErrorNotification(retryIntent: Intent, url: String, message: String, messageId: Int) =
    showFailureNotification(retryIntent, url, getString(messageId), message)

/**
 * Syncs the fonts of the PDF uploaded to [url] anew ([fallback]: after the PDF server failed to add them), from its
 * copy on the device.
 */
suspend fun PdfImportService.Companion.retryImport(
    service: PdfImportService, prefs: SharedPreferences, userId: String, userToken: String, userHash: String, name: String,
    url: String, folderId: Long, pageCount: Int, format: LayoutFormat?, retryIntent: Intent, fallbackAfterAddFonts: Boolean, fallback: Boolean
) {
    val file = prefs.getString("prefsKeyPdfFilePathForUrl_$url", null)?.let(::File)?.takeIf { it.isFile }
        ?: return service.showFailureNotification(retryIntent, url, formatResString(R.string.failed_to_import_s, name))
    service.syncPdfFonts(file, prefs, userId, userToken, userHash, name, url, folderId, pageCount, format, retryIntent, fallbackAfterAddFonts, fallback)
}

/**
 * Lists the fonts of the PDF [file] uploaded to [url] and syncs them with the brand kit before the import: the fonts
 * it names, those it lacks whole (embedded in part, or not at all) and those not embedded, the last two kept for
 * PdfImportActivity, where the user decides on them.
 */
internal suspend fun PdfImportService.syncPdfFonts(
    file: File, prefs: SharedPreferences, userId: String, userToken: String, userHash: String, name: String, url: String,
    folderId: Long, pageCount: Int, format: LayoutFormat?, retryIntent: Intent, fallbackAfterAddFonts: Boolean, fallback: Boolean
) {
    val fonts = withContext(Dispatchers.IO) { runCatching { pdfFonts(file) } }
        .getOrElse { return showFailureNotification(retryIntent, url, formatResString(R.string.failed_to_import_s, name)) }
    fun names(keep: (String, Boolean) -> Boolean) = fonts.filter { (font, embedded) -> keep(font, embedded) }.keys.map { subsetTag.replace(it, "") }.distinct()
    val presentFonts = names { _, _ -> true }
    val notEmbeddedFonts = names { _, embedded -> !embedded }
    val missingFonts = names { font, embedded -> !embedded || subsetTag.containsMatchIn(font) }
    prefs.edit()
        .putString("prefsKeyPdfMissingFontsForUrl_$url", gson.toJson(missingFonts))
        .putString("prefsKeyPdfNotEmbeddedFontsForUrl_$url", gson.toJson(notEmbeddedFonts))
        .apply()
    val params = FormBody.Builder().add("user_id", userId).add("token", userToken).add("hash", userHash).add("url", url)
    // No file names where the open source equivalents of fonts come from: none is known here
    syncFontsAndAttemptImport(prefs, url, presentFonts, missingFonts, notEmbeddedFonts, params, JSONObject(), retryIntent, name,
        userId, userToken, userHash, folderId, pageCount, format, fallbackAfterAddFonts, fallback)
}

/** The fonts of the pages (and of the forms they draw) of the PDF [file], by name, and whether the PDF embeds each. */
private fun PdfImportService.pdfFonts(file: File): Map<String, Boolean> {
    PDFBoxResourceLoader.init(applicationContext)
    val fonts = LinkedHashMap<String, Boolean>()
    val seen = Collections.newSetFromMap(IdentityHashMap<Any, Boolean>())
    fun PDResources.collect() {
        if (!seen.add(cosObject)) return
        // Read from the font dictionaries: a font's name and files need none of its glyphs loaded
        val dictionaries = cosObject.getDictionaryObject(COSName.FONT) as? COSDictionary
        for (key in fontNames)
            (dictionaries?.getDictionaryObject(key) as? COSDictionary)?.let { font ->
                font.getNameAsString(COSName.BASE_FONT)?.let { fonts.putIfAbsent(it, font.isEmbedded()) }
            }
        for (key in xObjectNames)
            (runCatching { getXObject(key) }.getOrNull() as? PDFormXObject)?.resources?.collect()
    }
    runCatching { PDDocument.load(file).use { doc -> doc.pages.forEach { it.resources?.collect() } } }.getOrThrow()
    return fonts
}

/** A font whose glyphs the PDF holds: a Type 3 font, or one whose descriptor (a composite font's, its descendant's) has a font file. */
private fun COSDictionary.isEmbedded(): Boolean {
    if (getCOSName(COSName.SUBTYPE) == COSName.TYPE3) return true
    val descendant = (getDictionaryObject(COSName.DESCENDANT_FONTS) as? COSArray)?.getObject(0) as? COSDictionary
    val descriptor = (descendant ?: this).getDictionaryObject(COSName.FONT_DESC) as? COSDictionary ?: return false
    return listOf(COSName.FONT_FILE, COSName.FONT_FILE2, COSName.FONT_FILE3).any { descriptor.containsKey(it) }
}

/** Maps each of [missingFonts] that the brand kit holds (its family and style) to that font. */
internal fun updateReplaceMapForMissingFonts(missingFonts: List<String>, fontReplaceMap: JSONObject) =
    mapToBrandKitFonts(missingFonts, fontReplaceMap)

/** Maps each of [unsafeFonts] that the brand kit holds to that font: the user has it. */
internal fun updateReplaceMapForUnsafeFonts(unsafeFonts: List<String>, fontReplaceMap: JSONObject) =
    mapToBrandKitFonts(unsafeFonts, fontReplaceMap)

private fun mapToBrandKitFonts(fonts: List<String>, fontReplaceMap: JSONObject) {
    val kit = cachedBrandKitFonts(BrandKitContext.USER_ASSETS).orEmpty() +
        (if (isCompanyFlow) cachedBrandKitFonts(BrandKitContext.COMPANY_ASSETS).orEmpty() else emptyList())
    for (font in fonts) {
        if (fontReplaceMap.has(font)) continue
        val (family, variant) = fontFamilyAndVariant(font)
        val match = kit.firstOrNull { it.family.equals(family, true) && it.variants.any { v -> normalizeVariant(v.name, false) == variant } } ?: continue
        fontReplaceMap.put(font, JSONObject().put("family", match.family).put("variant", variant))
    }
}
