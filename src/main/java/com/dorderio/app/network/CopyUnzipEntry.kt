/*
 * Writes the zip input's current entry into the stream; reading stops at that entry's end.
 */
package com.dorderio.app.network

import com.dorderio.core.util.useSuspending
import java.io.OutputStream
import java.util.zip.ZipInputStream

suspend fun copyUnzipEntry(stream: OutputStream, zis: ZipInputStream) =
    stream.useSuspending { zis.copyTo(it) }
