/*
 * Sorts a PDF's fonts into missing, unsafe (those with an open source equivalent) and
 * not-yet-mapped, and saves per-URL state in SharedPreferences under keys suffixed with the url,
 * which later runs read back. It then takes one of four exits. It shows a retry screen when Google
 * fonts cannot load, starts the import when all fonts resolve, or posts a replace-fonts
 * notification when the per-URL flags were never stored. Otherwise it sends the unmapped fonts to
 * the server and passes the reply to HandleAddFontsResponse. UI steps run on Dispatchers.Main.
 */
package com.dorderio.app.network

import android.app.PendingIntent
import android.content.Intent
import android.content.SharedPreferences
import com.dorderio.app.AppEnvironment
import com.dorderio.app.EventParams
import com.dorderio.app.activity.PdfImportActivity
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.cachedFonts
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.fontCautious
import com.dorderio.app.utilities.fontFamilyAndVariant
import com.dorderio.app.utilities.toVariantName
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.app.utilities.isCompanyFlow
import com.dorderio.core.base.getBoolean
import com.dorderio.core.base.gson
import com.dorderio.core.base.putBoolean
import com.dorderio.core.base.putNullableString
import com.dorderio.core.util.ErrorReporter
import kotlinx.coroutines.Dispatchers
import com.dorderio.core.util.cleanupRegex
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.pendingIntentFlags
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import org.json.JSONObject

internal suspend fun PdfImportService.syncFontsAndAttemptImport(
    prefs: SharedPreferences,
    url: String,
    presentFonts: List<String>,
    missingFonts: List<String>,
    notEmbeddedFonts: List<String>,
    params: FormBody.Builder,
    openSourceEquivalents: JSONObject,
    retryIntent: Intent,
    name: String,
    userId: String,
    userToken: String,
    userHash: String,
    folderId: Long,
    pageCount: Int,
    format: LayoutFormat?,
    fallbackAfterAddFonts: Boolean,
    fallback: Boolean
) {
    // True when the user confirmed rights for all future PDF fonts, or when fontCautious is false.
    val confirmedAllRights = getUserPreferences().getBoolean("prefsKeyHasAllFuturePdfFontsRights") || !fontCautious
    // The stored map defaults to "{}", so a new url starts empty and the !! never meets null.
    val fontReplaceMap = JSONObject(prefs.getString("prefsKeyPdfFontReplaceMapForUrl_$url", "{}")!!)

    // Fonts that have an open source equivalent
    val unsafeFonts = presentFonts.filterTo(ArrayList()) { openSourceEquivalents.has(it) }

    // Fonts that are not in the font replace map yet
    val presentFontsMissingFromLibrary = presentFonts.filter { !fontReplaceMap.has(it) }

    // presentFontsMissingFromLibrary was taken from the map as loaded, so entries added here do
    // not shrink it.
    updateReplaceMapForMissingFonts(missingFonts, fontReplaceMap)
    updateReplaceMapForUnsafeFonts(unsafeFonts, fontReplaceMap)

    // Google fonts are loaded only when some font is unsafe. On failure the function returns
    // before the map is saved, so these map updates are not persisted.
    if (unsafeFonts.isNotEmpty() && !repository.loadGoogleFonts()) {
        Analytics.track("Edit PDF fail", EventParams.of("error", "google_fonts_inaccessible"))

        withContext(Dispatchers.Main) {
            ShowCouldNotAccessFonts(this@syncFontsAndAttemptImport, retryIntent, url, name).run()
        }

        return
    }

    // Unsafe fonts that match a Google font by family name are not unsafe after all
    val iterator = unsafeFonts.iterator()
    // An explicit iterator allows removal during the loop; filterTo(ArrayList()) made the list
    // mutable.
    while (iterator.hasNext()) {
        val full = iterator.next()
        val (family, style) = fontFamilyAndVariant(full)
        // Matches case-insensitively against each Google family name after cleanupRegex strips it.
        val mapping = Fonts.GOOGLE.firstOrNull { cleanupRegex.replace(it.familyName, "").equals(family, true) }

        if (mapping != null) {
            // The variant name is used only in the log line.
            val fullName = style.toVariantName(false)
            iterator.remove()
            ErrorReporter.log("Auto mapped incorrectly designated unsafe font $full to Google font ${mapping.familyName} $fullName")
        }
    }

    // Example: present [A,B,C], map already holds A, unsafe left as [B]; missingSafeFonts is [C].
    // Auto-mapped fonts fall back into this set.
    val missingSafeFonts = presentFontsMissingFromLibrary - unsafeFonts.toSet()

    // An empty map is never written, so an earlier stored value stays as it was.
    if (fontReplaceMap.length() > 0)
        prefs.putNullableString("prefsKeyPdfFontReplaceMapForUrl_$url", fontReplaceMap.toString())
    // && binds tighter than ||. Example: missing [X], rights confirmed, all fonts embedded; the
    // flag is written as false.
    if (missingFonts.isEmpty() && unsafeFonts.isEmpty() || confirmedAllRights && notEmbeddedFonts.isEmpty())
        prefs.putBoolean("prefsKeyPdfRealFontsForUrl_$url", missingFonts.isEmpty() && unsafeFonts.isEmpty())
    // The swapped flag is reset only when no unsafe font remains; otherwise any earlier value
    // stays.
    if (unsafeFonts.isEmpty())
        prefs.putBoolean("prefsKeyPdfSwappedFontsForUrl_$url", false)

    // The unsafe list is written every time, as an empty JSON array when nothing is unsafe.
    prefs.edit()
        .putString("prefsKeyPdfUnsafeFontsForUrl_$url", gson.toJson(unsafeFonts.toList(), UnsafeFontListTypeToken().type))
        .apply()

    // Default true, so this holds only when the real-fonts flag was stored false and every font is
    // embedded.
    val fullyProcessed = !prefs.getBoolean("prefsKeyPdfRealFontsForUrl_$url", true) && notEmbeddedFonts.isEmpty()
    val swappedFonts = prefs.getBoolean("prefsKeyPdfSwappedFontsForUrl_$url")

    ErrorReporter.log("IMPORT fontReplaceMap: $fontReplaceMap")
    ErrorReporter.log("IMPORT missingFonts: ${missingFonts.joinToString()}")
    ErrorReporter.log("IMPORT unsafeFonts: ${unsafeFonts.joinToString()}")

    if (missingFonts.isEmpty() || fullyProcessed) {
        // Swapped fonts only count as found when every open source equivalent is in the user's or company's brand kit
        val allFontsFound = if (missingSafeFonts.isNotEmpty() || unsafeFonts.isNotEmpty() && !fullyProcessed) {
            // When no unsafe font remains, the swapped flag was just set false, so any missing
            // safe font makes this false. Each unsafe font passed the has() filter, so its
            // equivalent entry exists.
            swappedFonts && unsafeFonts.map { openSourceEquivalents.getJSONObject(it).getString("alt_name") }
                .all { altName ->
                    cachedFonts(BrandKitContext.USER_ASSETS)!!.any { it.family.equals(altName, true) } ||
                            isCompanyFlow && cachedFonts(BrandKitContext.COMPANY_ASSETS)?.any {
                        it.family.equals(altName, true)
                    } == true
                }
        } else
            true

        if (allFontsFound) {
            // The ready flag is set before the import starts, and the return skips the server
            // round trip.
            prefs.putBoolean("prefsKeyPdfReadyForSubmissionForUrl_$url", true)

            withContext(Dispatchers.Main) {
                startImport(prefs, userId, userToken, userHash, name, url, folderId, pageCount, format, retryIntent,
                    presentFonts, unsafeFonts)
            }

            return
        }
    }

    // Either per-URL flag being absent sends the user to replace fonts by hand. The reason is
    // picked by priority: not embedded, then unsafe, then missing.
    if (!prefs.contains("prefsKeyPdfSwappedFontsForUrl_$url") || !prefs.contains("prefsKeyPdfRealFontsForUrl_$url")) {
        val errorReason = when {
            notEmbeddedFonts.isNotEmpty() -> "non_embedded_fonts"
            unsafeFonts.isNotEmpty() -> "unsafe_fonts"
            else -> "missing_fonts"
        }

        Analytics.track("Edit PDF WIP", EventParams.of("error", errorReason))

        val nc = NotificationService.notificationIdFor(url)
        // The url's notification id doubles as the PendingIntent request code.
        val wipIntent = PendingIntent.getActivity(this, nc,
            newIntentForClass(PdfImportActivity::class.java, "item" to url), pendingIntentFlags
        )

        withContext(Dispatchers.Main) {
            ShowReplaceMissingFontsNotification(this@syncFontsAndAttemptImport, url, name, wipIntent).run()
        }

        return
    }

    withContext(Dispatchers.Main) {
        BuildCheckingFontsNotification(this@syncFontsAndAttemptImport, url, name, fallbackAfterAddFonts).run()
    }

    // The payload is the fonts absent from the map as loaded, unsafe ones included.
    val fonts = gson.toJson(presentFontsMissingFromLibrary, FontListTypeToken().type)

    ErrorReporter.log("IMPORT addserverfonts, was_swapped=$swappedFonts: $fonts")

    // These fields are added to the caller's builder; was_swapped is sent as "y" or "n".
    params
        .add("library_api", AppEnvironment.baseUrl + BrandKitAssetType.FONT.apiPath(false))
        .add("fonts", fonts)
        .add("was_swapped", if (swappedFonts) "y" else "n")
    // The result, whatever it is, goes to HandleAddFontsResponse on the main thread.
    val addFontsResult = repository.execute<JSONObject>("addserverfonts", params.build(), AppEnvironment.serverUrl, true)

    withContext(Dispatchers.Main) {
        HandleAddFontsResponse(this@syncFontsAndAttemptImport, url, addFontsResult, name, fallbackAfterAddFonts, retryIntent, prefs, userId, userToken, userHash,
            folderId, pageCount, format, presentFonts, unsafeFonts, fallback).run()
    }
}
