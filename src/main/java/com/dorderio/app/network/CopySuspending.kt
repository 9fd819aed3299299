/*
 * Copies an in-memory byte stream into a file stream, running copyTo inside useSuspending.
 */
package com.dorderio.app.network

import com.dorderio.core.util.useSuspending
import java.io.ByteArrayInputStream
import java.io.FileOutputStream

internal suspend fun ByteArrayInputStream.copySuspending(out: FileOutputStream) = useSuspending {
    copyTo(out)
}
