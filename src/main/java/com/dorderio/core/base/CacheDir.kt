package com.dorderio.core.base

import java.io.File

/** The app's cache folder. */
val cacheDir: File get() = appContext.cacheDir
