/*
 * Reads a zip of template files, takes a numeric id from each entry name and collects one Template
 * per readable id. When a source template is in use, it stands in for every id; otherwise a cached
 * template is reused or a copy of the first cached one is made, and the entry's bytes are saved to
 * that template's local file. The collected list and entry count go to the activity once the
 * archive is exhausted.
 */
package com.dorderio.app.fragments.template

import com.dorderio.app.model.PageItem
import com.dorderio.app.model.Template
import com.dorderio.core.base.gson
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.logException
import com.dorderio.core.util.logWarning
import com.dorderio.core.util.report
import com.dorderio.core.util.toJson
import com.dorderio.core.util.useSuspending
import com.dorderio.core.util.withActivity
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.io.Closeable
import java.io.FileOutputStream
import java.util.concurrent.CancellationException
import java.util.zip.ZipInputStream

suspend fun Closeable.readTemplateArchive(templates: GeneratedTemplates, t: ActivityRef, refresh: Boolean, pageLimit: Int) {
    useSuspending {
        // The receiver must really be a ZipInputStream, or this cast throws.
        val zis = it as ZipInputStream
        val existingTemplates = templates.items.filterIsInstance<Template>()
        val designTemplateIds = mutableListOf<Template>()
        var totalIdsFound = 0

        while (true) {
            val entry = zis.nextEntry ?: break
            val entryQualifiedName = (entry.name ?: break).substringAfterLast('/', "")
            val entryName = entryQualifiedName.substring(1)

            // Counts every entry, including those whose id later fails to parse.
            totalIdsFound++

            // The template id sits between the last '_' and the file extension
            val id = try {
                // For example, "x_123.png" gives "123.png", then "123", then 123L; a name without
                // '_' gives "" and toLong throws, so the id becomes null.
                entryName.substringAfterLast('_', "").substringBeforeLast('.', "").removePrefix("_").removeSuffix(".").toLong()
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine still stops instead of the entry being
                // skipped.
                throw e
            } catch (t: Throwable) {
                logException(6, t)
                null
            }

            // In this branch the same source template is added once per id, and no file is
            // written.
            if (id != null && templates.usesSourceTemplate()) {
                designTemplateIds += templates.sourceTemplate!!
                PageItem.registerId(id)
            } else if (id != null) {
                var template: Template? = existingTemplates.firstOrNull { it.id == id }
                if (template == null) {
                    // Build a new template from the first cached one's JSON
                    val json = existingTemplates.first().toJson()
                    val type = object : TypeToken<Template>() {}.type
                    template = try {
                        gson.fromJson<Template>(json, type)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Throwable) {
                        if (e is JsonSyntaxException && e.message?.contains("duplicate key") == true) {
                            logWarning(Exception("Duplicate JSON key, falling back to remove duplicates and retry", e))
                            try {
                                // Round-trips the JSON through JsonObject to drop duplicate keys,
                                // then parses the Template again.
                                gson.fromJson(json, object : TypeToken<JsonObject>() {})
                                    ?.toJson()
                                    ?.let { deduplicated -> gson.fromJson<Template>(deduplicated, type) }
                            } catch (retryException: CancellationException) {
                                throw retryException
                            } catch (retryException: Throwable) {
                                report(Exception("$type cannot be deserialized from $json", retryException))
                                null
                            }
                        } else {
                            report(Exception("$type cannot be deserialized from $json", e))
                            null
                        }
                    }?.apply {
                        // Only a fresh copy gets the new id and loses the copied name; reused
                        // templates are left untouched.
                        templateId = id
                        name = null
                    }
                }
                if (template != null) {
                    designTemplateIds += template
                    // Copies just the current entry's remaining bytes, because the stream ends
                    // each entry before nextEntry.
                    FileOutputStream(Template.localFile(id)).useSuspending { output ->
                        zis.copyTo(output)
                    }
                }
            }
        }

        // Runs after the loop, so the activity gets one call with all results.
        t.withActivity {
            onTemplateEntriesRead(refresh, totalIdsFound, pageLimit, designTemplateIds)
        }
    }
}
