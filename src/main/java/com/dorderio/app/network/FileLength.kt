/*
 * Returns a file's size in bytes for FileNotificationService; File.length() gives 0 for a missing
 * file.
 */
package com.dorderio.app.network

import java.io.File

suspend fun FileNotificationService.fileLength(file: File) = file.length()
