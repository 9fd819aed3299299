package com.dorderio.app.utilities

import com.dorderio.app.model.Project
import java.io.File

/**
 * Measures the file at project.filePath(). The result is passed through zb.d_2.M0.
 */
suspend fun projectFileSize(project: Project) =
    zb.d_2.M0(fileSize(File(project.filePath())))
