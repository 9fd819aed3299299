/*
 * Creates a design folder for the active company by posting its name and optional parent folder,
 * then parses the JSON reply into a Folder with Gson. A parse failure caused by a duplicate key
 * gets one retry through a generic structure. Any other failure is reported and leaves the result
 * null. A parsed folder is appended to the in-memory folder list under folderDataKey, and that
 * list is then persisted.
 */
package com.dorderio.app.network

import com.dorderio.app.ExceptionLogger
import com.dorderio.app.RequestSession
import com.dorderio.app.model.Folder
import com.dorderio.app.model.saveToCache
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.core.base.gson
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.toJsonString
import com.google.gson.JsonSyntaxException
import java.util.concurrent.CancellationException

suspend fun Repository.addFolder(name: String, parentFolderId: Long, folderDataKey: String): Folder? {
    val joParams = newJsonObject().put("name", name).also {
        // Zero means no parent, so the body is just {"name": name} with no folder key.
        if (parentFolderId != 0L)
            it.put("folder", parentFolderId)
    }

    var folder: Folder? = null

    val res = apiService.executeDefaults<org.json.JSONObject>(
        "brand/companies/${getActiveCompanyIdBase()}/designs-folders",
        joParams.toRequestBody(),
        RequestSession.sessionId()
    )

    val jo = res.json

    // A response without a JSON body skips parsing and caching, and the function returns null.
    if (jo != null) {
        val json = jo.toString()
        val type = AddFolderTypeToken().type
        try {
            folder = gson.fromJson(json, type)
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (expected: Throwable) {
            // Only Gson's duplicate-key syntax error is retried; any other failure is reported
            // with the type and the raw JSON.
            if (expected is JsonSyntaxException && expected.message?.contains("duplicate key") == true) {
                ExceptionLogger.logException("Duplicate JSON key, falling back to remove duplicates and retry", expected)
                try {
                    // Round-trip through a generic structure, then parse the result again
                    gson.fromJson<Any>(json, AddFolderFallbackTypeToken())?.let {
                        // If the re-serialization gives null, folder stays null and nothing is
                        // reported.
                        it.toJsonString()?.let { jsonCompact ->
                            folder = gson.fromJson(jsonCompact, type)
                        }
                    }
                } catch (cancellation: CancellationException) {
                    throw cancellation
                } catch (retryError: Throwable) {
                    ErrorReporter.report(
                        Exception(
                            "$type cannot be deserialized from $json",
                            retryError
                        )
                    )
                }
            } else {
                ErrorReporter.report(
                    Exception(
                        "$type cannot be deserialized from $json",
                        expected
                    )
                )
            }
        }
    }

    // If the cache holds no list under folderDataKey, the folder is still returned but is neither
    // added nor saved.
    folder?.let { f ->
        cache.folders[folderDataKey]?.add(f)
        cache.folders[folderDataKey]?.let {
            folderDataKey.saveToCache(it)
        }
    }

    return folder
}
