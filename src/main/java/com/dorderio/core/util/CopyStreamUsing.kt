/*
 * Copies the given input stream into this file output stream within useSuspending.
 */
package com.dorderio.core.util

import java.io.FileOutputStream
import java.io.InputStream

suspend fun FileOutputStream.copyStreamUsing(inputStream: InputStream) =
    useSuspending {
        inputStream.copyTo(it)
    }
