package com.dorderio.app.activity.main

import com.dorderio.core.util.useSuspending
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream

/**
 * Throws NullPointerException when file is null; returns the number of bytes copied.
 */
suspend fun ByteArrayInputStream.copyStreamToFile(file: File?): Long {
    // Both streams are closed by useSuspending, close failures are added as suppressed
    return useSuspending { stream ->
        FileOutputStream(file!!).useSuspending { output ->
            stream.copyTo(output)
        }
    }
}
