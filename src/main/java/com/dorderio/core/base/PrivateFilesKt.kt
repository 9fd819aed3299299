package com.dorderio.core.base

import java.io.File

/** The app's private files folder (copies handed out through the FileProvider live under it). */
val privateFilesDir: File get() = appContext.filesDir
