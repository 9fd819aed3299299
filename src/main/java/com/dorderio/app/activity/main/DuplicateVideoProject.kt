/*
 * Inserts a duplicated video project right after the given position in the project list that is
 * stored as JSON in user preferences. It then adds the same project at that slot through the
 * Projects receiver. Read errors are reported rather than thrown. If the stored text cannot be
 * read, the function returns without saving or adding anything.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.ExceptionLogger
import com.dorderio.app.model.VideoProject
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.core.base.gsonInstance
import com.dorderio.core.base.editor
import com.dorderio.core.base.gson
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.toJsonString
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.util.concurrent.CancellationException

suspend fun Projects.duplicateVideoProject(position: Int, duplicate: VideoProject) {
    setProgressVisibility(View.GONE)
    val prefs = getUserPreferences()

    val preferences = getUserPreferences()
    val typeToken = object : TypeToken<MutableList<VideoProject>>() {}
    val json = preferences.getString("prefsKeyVideoProjects", "[]")!!
    val type = typeToken.type
    // Null here means the stored text could not be turned into a list; cancellation is rethrown so
    // the coroutine still stops.
    val storedProjects: MutableList<VideoProject>? =
        try {
            gson().fromJson<MutableList<VideoProject>>(json, type)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Only a syntax error whose message mentions a duplicate key gets the loose-parse
            // retry; every other failure is reported and yields null.
            if (e is JsonSyntaxException && e.message?.contains("duplicate key") == true) {
                ExceptionLogger.logException("Duplicate JSON key, falling back to remove duplicates and retry", e)

                // Parse loosely and serialize again before retrying with the target type
                try {
                    gson().fromJson(json, object : TypeToken<Any>() {})?.toJsonString()?.let { mapped ->
                        gsonInstance.fromJson<MutableList<VideoProject>>(mapped, type)
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    ErrorReporter.report(Exception("$type cannot be deserialized from $json", e))
                    null
                }
            } else {
                ErrorReporter.report(Exception("$type cannot be deserialized from $json", e))
                null
            }
        }

    // If nothing is stored, an empty list is used; if the stored list cannot be read, nothing is
    // saved.
    val projectsCollection: MutableList<VideoProject> = storedProjects ?: run {
        // A blank or literal "null" value counts as nothing stored and goes on to an empty list;
        // any other unreadable text leaves the function, so the stored list is never overwritten.
        if (json.isNotBlank() && json.trim() != "null") return
        val emptyType = typeToken.type
        val emptyProjects: MutableList<VideoProject>? =
            try {
                gson().fromJson<MutableList<VideoProject>>("[]", emptyType)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                if (e is JsonSyntaxException && e.message?.contains("duplicate key") == true) {
                    ExceptionLogger.logException("Duplicate JSON key, falling back to remove duplicates and retry", e)

                    try {
                        gson().fromJson("[]", object : TypeToken<Any>() {})?.toJsonString()?.let { mapped ->
                            gsonInstance.fromJson<MutableList<VideoProject>>(mapped, emptyType)
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Throwable) {
                        ErrorReporter.report(Exception("$emptyType cannot be deserialized from []", e))
                        null
                    }
                } else {
                    ErrorReporter.report(Exception("$emptyType cannot be deserialized from []", e))
                    null
                }
            }
        // Throws if even the empty list could not be produced.
        emptyProjects!!
    }

    // With three projects (lastIndex 2), position 0 inserts at index 1, while position 2 or higher
    // appends at index 3.
    if (position < projectsCollection.lastIndex) {
        projectsCollection.add(position + 1, duplicate.serialized())
    } else {
        projectsCollection.add(duplicate.serialized())
    }

    val saveTypeToken = object : TypeToken<MutableList<VideoProject>>() {}
    val editor = prefs.editor
    // apply writes the preference asynchronously, so this call does not wait for storage.
    editor.putString("prefsKeyVideoProjects", gson().toJson(projectsCollection, saveTypeToken.type)).apply()

    // The in-memory add receives the original duplicate, while the saved list received its
    // serialized form.
    add(position + 1, duplicate)
}
