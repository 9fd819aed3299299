/*
 * Checks a folder name and, if it is non-empty, sends a request to create the folder, returning
 * null at once; an empty name returns a string resource id instead. When the request succeeds, the
 * handler parses the response into a Folder, adds it to the cached list, shows it in the visible
 * list if that list matches, and posts an update event. The handler hides the progress indicator
 * on every success callback, including when parsing fails.
 */
package com.dorderio.app.fragments

import com.dorderio.app.AppEnvironment
import com.dorderio.app.ExceptionLogger
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.Folder
import com.dorderio.app.model.putCache
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.activeCompanyIdBase
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.showError
import com.dorderio.core.base.gson
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.toJsonString
import com.dorderio.pdf.R
import com.google.gson.JsonSyntaxException
import org.json.JSONObject
import java.util.concurrent.CancellationException

internal class FolderNameValidator(
    private val folderId: Long,
    private val folders: ProjectFolders,
    private val dataKey: String,
    private val fragmentHashCode: Int
) : (String) -> Int? {
    override operator fun invoke(name: String): Int? =
        if (name.isNotEmpty()) {
            val requestJson = newJsonObject().put("name", name).let {
                // A folderId of 0 leaves the folder field out of the request body.
                if (folderId != 0L)
                    it.put("folder", folderId)
                else
                    it
            }
            folders.showProgress()
            FirestarterK<JSONObject>(
                url = String.format("brand/companies/%s/designs-folders", activeCompanyIdBase),
                requestBody = requestJson.toRequestBody(),
                urlPrefix = AppEnvironment.apiBaseUrl(),
                successHandler = {
                    val folder = it.data?.toString()?.let(::parseFolder)
                    if (folder != null) {
                        // Only a list already in the cache is updated; a key with no cached list
                        // caches nothing.
                        Cache.folderLists[dataKey]?.let { list ->
                            list += folder
                            putCache(dataKey, list)
                        }

                        // The on-screen list changes only when it shows the key the request was
                        // made for.
                        if (dataKey == folders.currentDataKey)
                            folders.add(0, folder)

                        Event("cmdUpdateProjectFolders", fragmentHashCode).post()
                    } else
                        folders.showError()
                    folders.hideProgress()
                }
            )
            // Null signals an accepted name; the create result arrives later in the success
            // handler.
            null
        } else
            R.string.add_name
}

/** Parses a folder, retrying once with duplicate keys removed if Gson rejects them. */
private fun parseFolder(json: String): Folder? {
    val type = ProjectFolderTypeToken().type
    var result: Result<Folder?> = try {
        Result.success(gson.fromJson<Folder>(json, type))
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        Result.failure(t)
    }
    val error = result.exceptionOrNull()
    if (error != null) {
        // Only a Gson syntax error whose message mentions a duplicate key takes the retry path.
        if (error is JsonSyntaxException && error.message?.contains("duplicate key") == true) {
            ExceptionLogger.log("Duplicate JSON key, falling back to remove duplicates and retry", error)
            result = try {
                Result.success(
                    gson.fromJson(json, DeduplicatedJsonTypeToken())?.toJsonString()?.let {
                        gson.fromJson<Folder>(it, type)
                    }
                )
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                Result.failure(t)
            }
            val retryError = result.exceptionOrNull()
            if (retryError != null) {
                ErrorReporter.report(Exception("$type cannot be deserialized from $json", retryError))
                return null
            }
        } else {
            ErrorReporter.report(Exception("$type cannot be deserialized from $json", error))
            return null
        }
    }
    return result.getOrNull()
}
