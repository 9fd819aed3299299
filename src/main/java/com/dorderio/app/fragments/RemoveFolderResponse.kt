/*
 * Applies the result of a folder deletion to local state. On 204 or 404 it does several things in
 * order: it moves the folder's video projects and stored PDFs to folder id 0, rewrites the stored
 * PDF URL list, drops the folder from the cached list and the screen, and posts an update event.
 * Any other status shows an idle error, but only when hideProgress returns true. parseJson reads
 * the stored URL list and retries once when Gson reports a duplicate key.
 */
package com.dorderio.app.fragments

import com.dorderio.app.ExceptionLogger
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.Folder
import com.dorderio.app.model.Project
import com.dorderio.app.model.VideoProject
import com.dorderio.app.model.cacheList
import com.dorderio.app.model.cacheProject
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.app.utilities.idleError
import com.dorderio.core.base.getLong
import com.dorderio.core.base.gson
import com.dorderio.core.base.removeKey
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.toJson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import java.lang.reflect.Type
import java.util.concurrent.CancellationException

/**
 * Handles the response to deleting a folder. When the folder is gone (204 or 404), the video projects and PDFs in it
 * are moved to the root, and the folder is dropped from the cache and from the list.
 */
internal suspend fun ProjectFolders.handleRemoveFolderResponse(dataKey: String, item: Folder, response: ApiResponse<out JSONObject>) {
    // 404 is handled like success, because either way the folder no longer exists on the server.
    when (response.statusCode) {
        204, 404 -> {
            hideProgress()

            val cachedFolderId = item.id

            VideoProject.projects().let { projects ->
                for (p in projects.toList().asSequence().filter { it.folderId == item.id }) {
                    p.folderId = 0L
                    p.save(true, false)
                }
            }

            getUserPreferences().run {
                val urlsListTypeToken = object : TypeToken<MutableList<String>>() {}
                // If the stored string cannot be parsed, parsing the literal empty array gives an
                // empty list, so the loop below does nothing.
                val json = getString("prefsKeyPdfUrls", "[]")!!
                @Suppress("UNCHECKED_CAST")
                val urls = (parseJson(json, urlsListTypeToken.type)
                        ?: parseJson("[]", urlsListTypeToken.type)!!) as MutableList<String>

                var update = false

                // Iterates over a copy because urls is reordered inside the loop. When no file
                // path is stored, the URL itself is used as the path.
                urls.toList().forEach { projectId ->
                    val filePath = getString("prefsKeyPdfFilePathForUrl_$projectId", projectId)!!

                    if (getLong("prefsKeyPdfFolderIdForPath_$filePath") == cachedFolderId) {
                        removeKey("prefsKeyPdfFolderIdForPath_$filePath")

                        // Moves the matching URL to the front; for example, [a, b, c] with b
                        // matching becomes [b, a, c].
                        urls.remove(projectId)
                        urls.add(0, projectId)

                        update = true

                        activity.cacheProject(Project.createProject(projectId, this, filePath = filePath, folderId = 0L), notifyListeners = true)   // Update folder in cache
                    }
                }

                // The list is written back only if at least one PDF was moved.
                if (update) {
                    val urlsFromPrefsType = object : TypeToken<MutableList<String>>() {}
                    edit().putString("prefsKeyPdfUrls", gson.toJson(urls, urlsFromPrefsType.type)).apply()
                }
            }

            // Removes the folder from the list cached under the captured key and stores that list
            // again. Nothing happens when no list is cached for the key.
            Cache.folders[dataKey]?.also {
                it.removeAll {
                    it.id == cachedFolderId
                }
            }?.let { cacheList(dataKey, it) }

            removeItem(item)

            // The event carries this object's hash code.
            Event("cmdUpdateProjectFolders", hashCode()).post()
        }
        else -> if (hideProgress()) idleError()
    }
}

/**
 * Parses [json] into [type]. If Gson rejects duplicate keys, retries once after removing them.
 * Returns null and reports the error when parsing fails.
 */
private fun parseJson(json: String, type: Type): Any? = try {
    gson.fromJson<Any>(json, type)
} catch (e: CancellationException) {
    // Rethrown so that coroutine cancellation is not swallowed by the generic catch below.
    throw e
} catch (e: Throwable) {
    if (e is JsonSyntaxException && e.message?.contains("duplicate key") == true) {
        ExceptionLogger.log("Duplicate JSON key, falling back to remove duplicates and retry", e)
        try {
            // Parses into a generic tree, which keeps one value per key, serializes it back, and
            // then parses that result into the requested type.
            gson.fromJson(json, object : TypeToken<Any>() {})?.toJson()?.let { gson.fromJson<Any>(it, type) }
        } catch (e1: CancellationException) {
            throw e1
        } catch (e1: Throwable) {
            ErrorReporter.report(Exception("$type cannot be deserialized from $json", e1))
            null
        }
    } else {
        ErrorReporter.report(Exception("$type cannot be deserialized from $json", e))
        null
    }
}
