/*
 * Copies the connection's input stream into this file stream and returns the byte count that
 * copyTo reports.
 */
package com.dorderio.app.utilities

import com.dorderio.core.util.useSuspending
import java.io.FileOutputStream
import java.net.HttpURLConnection

suspend fun FileOutputStream.downloadToFile(connection: HttpURLConnection): Long =
    useSuspending { output ->
        connection.inputStream.useSuspending { input ->
            input!!.copyTo(output)
        }
    }
