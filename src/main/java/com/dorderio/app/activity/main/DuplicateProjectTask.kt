package com.dorderio.app.activity.main

import com.dorderio.app.model.VideoProject
import com.dorderio.app.utilities.Constants
import org.jetbrains.anko.AnkoAsyncContext
import com.dorderio.core.util.logException
import com.dorderio.core.util.withUi
import java.util.concurrent.CancellationException

internal suspend fun AnkoAsyncContext<Projects>.duplicateProject(project: VideoProject, position: Int) {
    try {
        val copy = VideoProject()
        // A project still named after its default title gets a fresh default title, otherwise a trailing "-<number>" is dropped
        copy.title = if (project.title.startsWith(project.defaultTitle)) {
            copy.defaultTitle
        } else {
            // A title like "Trip-3" becomes "Trip", and "a-b-2" becomes "a-b". "-3" is kept as is,
            // because at least one character must come before the hyphen.
            Regex(".+?-[0-9]+").run {
                if (matches(project.title)) {
                    project.title.substringBeforeLast("-")
                } else {
                    project.title
                }
            }
        }
        copy.folderId = project.folderId
        copy.localId = project.localId

        for (extension in Constants.extensionsByType.values.toList()) {
            // If the activity is gone, duplication stops silently: files already copied stay on
            // disk, but nothing is saved or shown.
            if (project.hasFileFor(weakRef.get()?.activity ?: return, extension)) {
                val videoFile = project.fileFor(weakRef.get()?.activity ?: return, extension)
                val newFile = copy.fileFor(weakRef.get()?.activity ?: return, extension)
                // Overwrite any file already at the copy's path, and keep the source timestamp. A copy
                // with the source's title has the source's own file, which is left as it is.
                if (newFile != videoFile) {
                    videoFile.copyTo(newFile, true)
                    newFile.setLastModified(videoFile.lastModified())
                }
            }
        }

        copy.parts = project.parts.mapTo(mutableListOf()) { it.clone() }
        copy.orientation = project.orientation

        copy.save(saveFiles = false)

        withUi {
            insertDuplicate(position, copy)
        }
    } catch (e: CancellationException) {
        // Rethrow so coroutine cancellation isn't reported as a duplication error.
        throw e
    } catch (e: Throwable) {
        logException(6, e)
        withUi {
            showDuplicateError(e)
        }
    }
}
