/*
 * Gives a project's local file size in bytes, read from disk on each access, or 0 when the file is
 * absent.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Project
import java.io.File

val Project.projectFileLength get() = File(localFilePath()).length()
