package com.dorderio.app.utilities

import com.dorderio.app.model.Project
import java.io.File
import kotlin.math.roundToLong

/**
 * Measures the file at project.filePath(). The result is rounded to a Long.
 */
suspend fun projectFileSize(project: Project) =
    fileSize(File(project.localFilePath())).roundToLong()
