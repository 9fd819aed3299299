/*
 * Returns fileSize of the project's local file, rounded to a Long.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Project
import com.dorderio.app.utilities.fileSize
import java.io.File
import kotlin.math.roundToLong

internal fun pdfSizeMb(project: Project): Long = fileSize(File(project.localFilePath())).roundToLong()
