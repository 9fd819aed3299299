/*
 * Suspending check of whether an export file already exists on disk.
 */
package com.dorderio.app.network

import java.io.File

private suspend fun exportFileExists(file: File) = file.exists()
