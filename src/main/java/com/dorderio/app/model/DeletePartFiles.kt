package com.dorderio.app.model

import com.dorderio.core.util.ActivityRef
import java.io.File

// Deletes the part's files unless a part of any project still refers to them
suspend fun ActivityRef<VideoProject>.deletePartFiles(part: VideoPart) = part.cachePath.let { cachePath ->
    if (cachePath != null || part.sourcePath != null && part.sourcePath != part.path) {
        val projects = VideoProject.projects

        // The cache file is deleted only when no part in any project shares its cache path.
        if (part.cachePath != null && projects.all { p -> p.parts.all { it.cachePath != part.cachePath } })
            File(part.cachePath!!).delete()

        // The copied file at path is deleted only if it differs from the source, so the source
        // file stays.
        if (part.sourcePath != null && part.sourcePath != part.path &&
            projects.all { p -> p.parts.all { it.path != part.path } }
        )
            File(part.path!!).delete()
    }
}
