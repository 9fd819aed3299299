package com.dorderio.app.utilities

import com.dorderio.core.util.useSuspending
import java.io.Closeable
import java.io.File

// Merges every PDF after the first one into the opened document, closing it afterwards
suspend fun Collection<File>.mergeUseSuspending(
    closeable: Closeable,
    name: String?
): File =
    closeable.useSuspending {
        (it as MergedPdf).merge(
            drop(1),
            name ?: "PDF"
        )
    }
