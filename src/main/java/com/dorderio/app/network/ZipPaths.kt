/*
 * Writes each listed file into the zip as a flat entry named by its base name and stamped with its
 * modification time. Entries are opened, filled by copyFileToZip and closed in turn. Two paths
 * with the same base name make putNextEntry throw on the duplicate.
 */
package com.dorderio.app.network

import android.os.Build
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.useSuspending
import java.io.File
import java.nio.file.attribute.FileTime
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

suspend fun zipPaths(zos: ZipOutputStream, paths: List<String>, zipFile: File) =
    zos.useSuspending {
        for (path in paths) {
            val file = File(path)
            val entry = ZipEntry(file.name)
            // setLastModifiedTime exists only from API 26, so older devices set the DOS time field
            // instead.
            if (Build.VERSION.SDK_INT < 26)
                entry.time = file.lastModified()
            else
                entry.setLastModifiedTime(FileTime.from(file.lastModified(), TimeUnit.MILLISECONDS))
            zos.putNextEntry(entry)
            copyFileToZip(zos, file)
            zos.closeEntry()

            ErrorReporter.log("Zipped $entry from $path to ${zipFile.path}")
        }
    }
