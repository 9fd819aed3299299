package com.dorderio.app.utilities

import java.io.File

/** The size of [file] in megabytes (0 when it is missing). */
fun fileSize(file: File): Double = file.length() / (1024.0 * 1024.0)
