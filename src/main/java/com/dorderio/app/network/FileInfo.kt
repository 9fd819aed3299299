/*
 * Gives FileNotificationService a suspending extension that delegates to the file's getFileInfo
 * utility.
 */
package com.dorderio.app.network

import com.dorderio.app.utilities.getFileInfo
import java.io.File

suspend fun FileNotificationService.fileInfo(file: File) = file.getFileInfo()
