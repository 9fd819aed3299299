package com.dorderio.core.base

import java.io.File

/** The app's private files folder. */
fun filesDirectory(): File = appContext.filesDir

/** The app's cache folder. */
val cacheFolder: File
    get() = appContext.cacheDir
