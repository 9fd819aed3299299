/*
 * Copies a file's bytes into the zip stream's open entry, which the caller must open first.
 */
package com.dorderio.app.network

import com.dorderio.core.util.useSuspending
import java.io.File
import java.io.FileInputStream
import java.util.zip.ZipOutputStream

suspend fun copyFileToZip(zos: ZipOutputStream, file: File) =
    FileInputStream(file).useSuspending { it.copyTo(zos) }
