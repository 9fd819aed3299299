package com.dorderio.app.utilities

import com.dorderio.app.AppEnvironment
import com.dorderio.app.RequestSession
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.logWarning
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Folder
import com.dorderio.core.base.getGson
import com.dorderio.core.base.lenientGson
import com.dorderio.core.util.reportError
import com.dorderio.core.util.withoutDuplicateKeys
import com.google.gson.JsonSyntaxException
import org.json.JSONArray
import java.util.concurrent.CancellationException

suspend fun findOrFetchFolder(folderId: Long): Folder? {
    // The cache is keyed per active company.
    val cacheKey = Screen.PROJECT_FOLDERS.name + "_${getActiveCompanyIdBase()}"
    Cache.folders[cacheKey]
        ?.find { it.id == folderId }
        ?.let { return it }

    // On a cache miss, only the root's direct children are fetched.
    val response = Dorderio.repository.get(
        "brand/companies/%1\$s/designs-folders/%2\$s/children".format(getActiveCompanyIdBase(), "root"),
        session = RequestSession.token()
    )
    val folders: List<Folder>? = (response.response as JSONArray?)?.toString()?.let { json ->
        val type = FolderListTypeToken().type
        val parsed = try {
            Result.success(getGson().fromJson<List<Folder>>(json, type))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        val error = parsed.exceptionOrNull()
        when {
            error == null -> parsed.getOrNull()
            // Only duplicate-key syntax errors are retried. Any other failure is reported and
            // yields null.
            error is JsonSyntaxException && error.message?.contains("duplicate key") == true -> {
                logWarning("Duplicate JSON key, falling back to remove duplicates and retry", error)
                // Parse loosely, strip duplicate keys and parse the cleaned JSON again
                val retried = try {
                    Result.success(
                        getGson().fromJson(json, ObjectTypeToken())
                            ?.let { withoutDuplicateKeys(it) }
                            ?.let { lenientGson.fromJson<List<Folder>>(it, type) }
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    Result.failure(e)
                }
                val retryError = retried.exceptionOrNull()
                // If the cleaned JSON also fails, it is reported like any other error.
                if (retryError != null) {
                    reportError(Exception("$type cannot be deserialized from $json", retryError))
                    null
                } else
                    retried.getOrNull()
            }
            else -> {
                reportError(Exception("$type cannot be deserialized from $json", error))
                null
            }
        }
    } ?: if (response.status == 204)
        ArrayList()
    else
        null
    if (folders != null)
        Cache.folders[cacheKey] = folders

    // Records an empty child list for this folder, even when the fetch failed or the folder was
    // not found.
    Cache.folders["Folder_${cacheKey}_$folderId"] = ArrayList()

    return folders?.find { it.id == folderId }
}
