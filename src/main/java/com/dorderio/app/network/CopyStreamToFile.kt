package com.dorderio.app.network

import com.dorderio.core.util.useSuspending
import java.io.FileOutputStream
import java.io.InputStream

// Closes the input when done, but leaves this stream open
internal suspend fun FileOutputStream.copyAndClose(input: InputStream): Long =
    input.useSuspending { it.copyTo(this@copyAndClose) }
