/*
 * Reports true when the given file does not exist on disk.
 */
package com.dorderio.app.network

import java.io.File

internal suspend fun isFileMissing(file: File) = !file.exists()
