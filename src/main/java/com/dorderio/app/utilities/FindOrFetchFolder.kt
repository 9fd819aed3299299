/*
 * Finds a folder by id, first in the cached folder list for the active company and otherwise by
 * fetching the root folder's children from the repository. The JSON array in the response is
 * parsed into folders. If parsing fails on a duplicate key, the JSON is cleaned and parsed once
 * more; other failures are reported and give null. A parsed list replaces the cache entry, and the
 * folder with the matching id, if any, is returned.
 */
package com.dorderio.app.utilities

import com.dorderio.app.AppEnvironment
import com.dorderio.app.RequestSession
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Folder
import com.dorderio.app.model.ObjectTypeToken
import com.dorderio.core.base.gson
import com.dorderio.core.base.lenientGson
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.stringValue
import com.google.gson.JsonSyntaxException
import org.json.JSONArray
import java.util.concurrent.CancellationException

suspend fun findOrFetchFolder(folderId: Long): Folder? {
    // The key is the screen name plus the active company id, so company 42 gives
    // "PROJECT_FOLDERS_42", and each company's folders stay apart.
    val cacheKey = Screen.PROJECT_FOLDERS.name + "_${getActiveCompanyIdBase()}"
    Cache.folders[cacheKey]
        ?.find { it.id == folderId }
        ?.let { return it }

    // Only the direct children of "root" are requested, so a folder nested deeper is not found
    // here and the call returns null.
    val response = Dorderio.repository.request(
        "brand/companies/%1\$s/designs-folders/%2\$s/children".format(getActiveCompanyIdBase(), "root"),
        token = RequestSession.token()
    )
    val folders: List<Folder>? = (response.data as JSONArray?)?.toString()?.let { json ->
        val type = FolderListTypeToken().type
        val parsed = try {
            Result.success(gson.fromJson<List<Folder>>(json, type))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        val error = parsed.exceptionOrNull()
        when {
            error == null -> parsed.getOrNull()
            // Only a syntax error whose message mentions a duplicate key gets the cleanup retry;
            // any other error goes to the else branch.
            error is JsonSyntaxException && error.message?.contains("duplicate key") == true -> {
                ErrorReporter.logWarning("Duplicate JSON key, falling back to remove duplicates and retry", error)
                // Parse loosely, strip duplicate keys and parse the cleaned JSON again
                val retried = try {
                    Result.success(
                        gson.fromJson(json, ObjectTypeToken())
                            ?.let { it.stringValue }
                            ?.let { lenientGson.fromJson<List<Folder>>(it, type) }
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    Result.failure(e)
                }
                val retryError = retried.exceptionOrNull()
                if (retryError != null) {
                    ErrorReporter.reportError(Exception("$type cannot be deserialized from $json", retryError))
                    null
                } else
                    retried.getOrNull()
            }
            else -> {
                ErrorReporter.reportError(Exception("$type cannot be deserialized from $json", error))
                null
            }
        }
    } ?: if (response.status == 204)
        // With no data, a 204 response means no children, so an empty list is cached and a later
        // lookup skips the request.
        ArrayList()
    else
        null
    if (folders != null)
        Cache.folders[cacheKey] = folders.toMutableList()

    // This marker entry is written whether or not the fetch or parse succeeded.
    Cache.folders["Folder_${cacheKey}_$folderId"] = ArrayList()

    return folders?.find { it.id == folderId }
}
