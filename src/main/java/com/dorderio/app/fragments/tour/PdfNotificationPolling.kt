/*
 * Reads the PDF import and conversion statuses stored as JSON in user preferences and passes both
 * to the toolbar activity's handler on each round. A status that fails to parse is reported and
 * becomes null; when Gson reports a duplicate key, the text is parsed again without a type first.
 * The loop repeats after a fixed delay while either status is active, the activity exists and the
 * handler returns true.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.app.model.ConversionStatus
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.app.utilities.handleConversionStatuses
import com.dorderio.core.base.gson
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.toJson
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.delay
import java.util.concurrent.CancellationException

/**
 * Works like runCatching but rethrows cancellation, so cancelling the polling coroutine ends the
 * loop instead of becoming a failed Result.
 */
private inline fun <T> runCatchingNonCancellation(block: () -> T): Result<T> =
    try {
        Result.success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        Result.failure(t)
    }

/** Keeps handling the stored import and convert statuses while any of them is still active. */
internal suspend fun PdfEditingEntryPoint.pollPdfNotifications() {
    while (true) {
        // Pausing skips only the import status; the convert status is still read, so an active
        // conversion keeps the loop running.
        val importStatus = if (isPollingPaused())
            null
        else runCatchingNonCancellation {
            val str = getUserPreferences().getString("prefsKeyPdfImportStatus", null)

            // A missing key or an empty object "{}" counts as no status.
            if (str != null && str != "{}") {
                val type = PdfImportStatusToken().type

                runCatchingNonCancellation { gson().fromJson<ConversionStatus>(str, type) }.fold(
                    onSuccess = { it },
                    onFailure = {
                        if (it is JsonSyntaxException && it.message?.contains("duplicate key") == true) {
                            ErrorReporter.warning(Exception("Duplicate JSON key, falling back to remove duplicates and retry", it))

                            runCatchingNonCancellation {
                                // Parses into an untyped tree, writes it back to JSON and
                                // deserializes that text as ConversionStatus; a null from either
                                // parse gives a null status.
                                gson().fromJson(str, PdfImportStatusRawToken())?.toJson()?.let { gson().fromJson<ConversionStatus>(it, type) }
                            }.fold(
                                onSuccess = { it },
                                onFailure = { ErrorReporter.report(Exception("$type cannot be deserialized from $str", it)); null }
                            )
                        } else {
                            ErrorReporter.report(Exception("$type cannot be deserialized from $str", it)); null
                        }
                    }
                )
            } else
                null
        }.getOrElse {
            // Other failures, such as reading preferences, are logged and leave the status null.
            ErrorReporter.log(6, it)
            null
        }

        val convertStatus = runCatchingNonCancellation {
            val str = getUserPreferences().getString("prefsKeyConvertStatus", null)

            if (str != null && str != "{}") {
                val type = PdfConvertStatusToken().type

                runCatchingNonCancellation { gson().fromJson<ConversionStatus>(str, type) }.fold(
                    onSuccess = { it },
                    onFailure = {
                        if (it is JsonSyntaxException && it.message?.contains("duplicate key") == true) {
                            ErrorReporter.warning(Exception("Duplicate JSON key, falling back to remove duplicates and retry", it))

                            runCatchingNonCancellation {
                                gson().fromJson(str, PdfConvertStatusRawToken())?.toJson()?.let { gson().fromJson<ConversionStatus>(it, type) }
                            }.fold(
                                onSuccess = { it },
                                onFailure = { ErrorReporter.report(Exception("$type cannot be deserialized from $str", it)); null }
                            )
                        } else {
                            ErrorReporter.report(Exception("$type cannot be deserialized from $str", it)); null
                        }
                    }
                )
            } else
                null
        }.getOrElse {
            ErrorReporter.log(6, it)
            null
        }

        // A null status counts as inactive, so the loop ends once neither status reports isActive.
        val isActive = (importStatus?.isActive() == true || convertStatus?.isActive() == true)

        if (!isActive) return

        val activity = toolbarActivity ?: return

        // A false result from the handler ends polling even while a status is still active.
        if (!activity.handleConversionStatuses(importStatus, convertStatus, true))
            return

        delay(PdfEditingEntryPoint.PdfPollDelay.millis())
    }
}
