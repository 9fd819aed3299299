/*
 * Decodes the intent's JSON string extra into a mutable map of page id to SVG data, giving an
 * empty LinkedHashMap when the extra is missing or decoding ends in null. A syntax error that
 * names a duplicate key triggers one retry: the text is parsed with ObjectTypeToken,
 * re-serialized, and decoded again with defaultGson. Every other failure, and a failed retry, is
 * reported and gives null.
 */
package com.dorderio.app.network

import android.content.Intent
import com.dorderio.app.ExceptionLogger
import com.dorderio.app.model.PageSvgData
import com.dorderio.core.base.defaultGson
import com.dorderio.core.base.gson
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.toJson
import com.google.gson.JsonSyntaxException
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException

internal val Intent.svgDataForPage: MutableMap<Long, PageSvgData>
    get() =
        getStringExtra("svg_data_for_page")?.let { data ->
            PageSvgMapTypeToken().type.let { type ->
                try {
                    gson().fromJson<MutableMap<Long, PageSvgData>>(data, type)
                } catch (e: CancellationException) {
                    // Rethrown so coroutine cancellation is not swallowed by the catch-all below.
                    throw e
                } catch (e: Throwable) {
                    val message = e.message
                    // The message check matters: other JSON syntax errors skip the retry and are
                    // reported at once.
                    if (e is JsonSyntaxException && message != null && message.contains("duplicate key")) {
                        ExceptionLogger.logException("Duplicate JSON key, falling back to remove duplicates and retry", e)

                        try {
                            gson().fromJson(data, ObjectTypeToken())?.let { json ->
                                json.toJson()?.let { jsonWithoutDuplicates ->
                                    defaultGson.fromJson<MutableMap<Long, PageSvgData>>(jsonWithoutDuplicates, type)
                                }
                            }
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Throwable) {
                            ErrorReporter.report(Exception("Extra $type cannot be deserialized from $data", e))
                            null
                        }
                    } else {
                        ErrorReporter.report(Exception("Extra $type cannot be deserialized from $data", e))
                        null
                    }
                }
            }
        } ?: LinkedHashMap()
