/*
 * Reads the coordinator document's file size in bytes on each access.
 */
package com.dorderio.dynamic

import java.io.File

val PspdfCoordinator.fileLength get() = File(this.document.filePath()).length()
