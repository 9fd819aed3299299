package com.dorderio.core.base

import java.io.File

/** The app's private files folder. */
fun filesDirectory(): File = appContext.filesDir

/** The app's cache folder. */
val cacheFolder: File
    get() = appContext.cacheDir


/** The app's own storage folder (files the app writes for sharing): its external files folder, else its files folder. */
fun storageDir(): File = appContext.getExternalFilesDir(null) ?: appContext.filesDir

/** The app's own data folder, holding its files and cache folders. */
val appDirectory: File get() = appContext.filesDir.parentFile ?: appContext.filesDir
