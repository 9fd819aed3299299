/*
 * Finishes a completed download by choosing its output files, optionally password-protecting PDFs,
 * and recording the results in shared preferences before notifying and sharing. When PDF output
 * yields several files and folder features allow, a timestamped folder is created, the paths are
 * prepended to the JSON list stored under "prefsKeyPdfUrls" with their folder id, and a
 * folder-update event is sent. UI notifications switch to the UI dispatcher, while parsing and
 * preference writes stay on the caller's context. The share-after-download key for the request is
 * updated last, after every branch.
 */
package com.dorderio.app.network

import android.content.Context
import android.content.SharedPreferences

import com.dorderio.app.Dorderio
import com.dorderio.app.ExceptionLogger
import com.dorderio.app.fragments.PreferenceKeys
import com.dorderio.app.utilities.canAutoCreateFolders
import com.dorderio.app.utilities.canProtectPdf
import com.dorderio.app.utilities.canUseFolders
import com.dorderio.app.utilities.protectPdf
import com.dorderio.core.base.editor
import com.dorderio.core.base.gson
import com.dorderio.core.base.gsonFallback
import com.dorderio.core.util.reportError
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.uiDispatcher
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.CancellationException

import kotlinx.coroutines.withContext

internal object OnDownloadExecute {
    suspend operator fun invoke(
        paths: List<String>?,
        download: OnDownload,
        context: Context,
        path: String,
        downloadId: Long?,
        userPrefs: SharedPreferences,
        url: String,
        requestId: String
    ) {
        // Branches are checked in order, so archiving needs non-empty paths with zip set and
        // zipUnzip clear. For example, paths ["a","b"] with zip set give one archive path, and an
        // empty archive result leaves an empty list. Non-null paths are otherwise copied as given,
        // and only null paths fall through to extraction or the single path.
        val extractedOrArchivedPaths: List<String> =
            if (!paths.isNullOrEmpty() && download.zip && !download.zipUnzip) {
                listOf(download.archive(context, paths)).filter { it.isNotEmpty() }
            } else if (paths != null) {
                paths.toList()
            } else if (download.zipUnzip) {
                download.extract(context, path, downloadId)
            } else {
                listOf(path)
            }

        // Protection runs only for a set password, PDF share format and canProtectPdf(). Files for
        // which protectPdf returns null are dropped by mapNotNull, so this list can be shorter
        // than its input.
        val processedPaths: List<String> =
            if (download.password == null || download.formatForShare != Format.PDF || !canProtectPdf()) {
                extractedOrArchivedPaths
            } else {
                extractedOrArchivedPaths.mapNotNull {
                    context.protectPdf(
                        File(it), "", null, download.password, false, false, download.secureValue, false, false,
                        false, null, true, false, false, false, userPrefs
                    )?.path
                }
            }

        // Outputs are empty while inputs are not only when protection dropped every file. If both
        // are empty, no failure notice is shown.
        if (processedPaths.isEmpty()) {
            if (extractedOrArchivedPaths.isNotEmpty()) {
                withContext(uiDispatcher()) {
                    notifyProcessingFailed(context)
                }
            }
        } else {
            val sharing = download.shareToPackage != null
            // A folder is made only for PDF output with at least two files. Its name is the
            // project title plus a US-locale timestamp.
            val folder = if (download.formatForShare == Format.PDF && processedPaths.size > 1 && canUseFolders() && canAutoCreateFolders()) {
                Dorderio.repository.createFolder(
                    download.projectForShare.title + " " + SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().time)
                )
            } else {
                null
            }
            if (folder != null) {
                val string = userPrefs.getString("prefsKeyPdfUrls", "[]")!!
                val token = object : TypeToken<MutableList<String>>() {}
                val type = token.type
                // CancellationException is rethrown so coroutine cancellation is not turned into a
                // parse failure.
                val result: Result<MutableList<String>?> = try {
                    Result.success(gson.fromJson<MutableList<String>>(string, type))
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    Result.failure(e)
                }
                var pdfUrls: MutableList<String>? = result.getOrNull()
                val error = result.exceptionOrNull()
                if (error != null) {
                    val message = error.message
                    // Only a JsonSyntaxException whose message mentions "duplicate key" gets a
                    // retry, which parses generically and then re-reads with gsonFallback. Any
                    // other error is reported and treats the stored list as unusable.
                    if (error is JsonSyntaxException && message != null && message.contains("duplicate key")) {
                        ExceptionLogger.log("Duplicate JSON key, falling back to remove duplicates and retry", error)
                        // Re-serializing the generic parse drops duplicate keys before retrying
                        val retry: Result<MutableList<String>?> = try {
                            val deduplicated = gson.fromJson(string, object : TypeToken<Any>() {})
                            Result.success(deduplicated?.toJsonString()?.let { gsonFallback.fromJson<MutableList<String>>(it, type) })
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Throwable) {
                            Result.failure(e)
                        }
                        pdfUrls = retry.getOrNull()
                        val retryError = retry.exceptionOrNull()
                        // If the retry also fails, the error is reported and the list is reset to
                        // null so the empty-list fallback below takes over.
                        if (retryError != null) {
                            reportError(Exception("$type cannot be deserialized from $string", retryError))
                            pdfUrls = null
                        }
                    } else {
                        reportError(Exception("$type cannot be deserialized from $string", error))
                        pdfUrls = null
                    }
                }
                // A null here means parsing failed or the stored JSON held no list. The literal
                // "[]" is then parsed with the same duplicate-key handling to start from an empty
                // list.
                if (pdfUrls == null) {
                    val type1 = token.type
                    val emptyResult: Result<MutableList<String>?> = try {
                        Result.success(gson.fromJson<MutableList<String>>("[]", type1))
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Throwable) {
                        Result.failure(e)
                    }
                    pdfUrls = emptyResult.getOrNull()
                    val emptyError = emptyResult.exceptionOrNull()
                    if (emptyError != null) {
                        val message = emptyError.message
                        if (emptyError is JsonSyntaxException && message != null && message.contains("duplicate key")) {
                            ExceptionLogger.log("Duplicate JSON key, falling back to remove duplicates and retry", emptyError)
                            val retry: Result<MutableList<String>?> = try {
                                val deduplicated = gson.fromJson("[]", object : TypeToken<Any>() {})
                                Result.success(deduplicated?.toJsonString()?.let { gsonFallback.fromJson<MutableList<String>>(it, type1) })
                            } catch (e: CancellationException) {
                                throw e
                            } catch (e: Throwable) {
                                Result.failure(e)
                            }
                            pdfUrls = retry.getOrNull()
                            val retryError = retry.exceptionOrNull()
                            if (retryError != null) {
                                reportError(Exception("$type1 cannot be deserialized from []", retryError))
                                pdfUrls = null
                            }
                        } else {
                            reportError(Exception("$type1 cannot be deserialized from []", emptyError))
                            pdfUrls = null
                        }
                    }
                    // This asserts non-null so urls below can take pdfUrls. If the "[]" fallback
                    // also left null, this line throws.
                    pdfUrls!!
                }
                val urls: MutableList<String> = pdfUrls
                val editor = userPrefs.editor()
                // Inserting at index keeps the new paths in order at the front. For example,
                // stored ["old"] plus ["p1","p2"] becomes ["p1","p2","old"]. Each path also
                // records the folder id under its own key.
                processedPaths.forEachIndexed { index, it ->
                    urls.add(index, it)
                    editor.putLong("prefsKeyPdfFolderIdForPath_$it", folder.id)
                }
                // The updated list is saved back as JSON, and apply() commits it asynchronously.
                editor.putString("prefsKeyPdfUrls", gson.toJson(urls, object : TypeToken<List<String>>() {}.type))
                editor.apply()
                // The folder event is sent only after the preference edits are applied.
                withContext(uiDispatcher()) {
                    OnDownloadExecuteProjectFolder()
                }
            }
            // For secure downloads, each output path is flagged to block automatic unlocking.
            if (download.secureValue) {
                val editor = userPrefs.editor()
                processedPaths.forEach {
                    editor.putBoolean("prefsKeyPdfPreventAutomaticUnlockForPath_$it", true)
                }
                editor.apply()
            }
            withContext(uiDispatcher()) {
                // folder is null unless a folder was created above.
                download.notifyDownloaded(context, downloadId, url, path, processedPaths, requestId, sharing, folder)
            }
            if (sharing) {
                // Sharing starts after the downloaded notification and outside the UI dispatcher.
                download.share(context, url, processedPaths)
            }
        }
        // The key prefix is passed with requestId, so only this request's share-after-download
        // entry is updated.
        PreferenceKeys.updateForKey(StringBuilder("prefsKeyShareAfterDownload_"), requestId, userPrefs)
    }
}
