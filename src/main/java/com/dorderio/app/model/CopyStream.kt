/*
 * Copies an input stream into this file output stream inside useSuspending.
 */
package com.dorderio.app.model

import com.dorderio.core.util.useSuspending
import java.io.FileOutputStream
import java.io.InputStream

internal suspend fun FileOutputStream.copyStream(input: InputStream): Long = useSuspending { input.copyTo(this) }
