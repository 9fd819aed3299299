package com.dorderio.app.utilities

import android.content.Context
import android.graphics.Picture
import com.pixplicity.sharp.Sharp
import java.io.File
import java.io.IOException

/** A new empty file in the app's cache ("shared"), for content another app hands over; null when none can be made. */
fun Context.createCacheFile(): File? = try {
    File.createTempFile("shared_", null, File(cacheDir, "shared").apply { mkdirs() })
} catch (e: IOException) {
    null
}

/** The SVG rendered as a picture, or null when it is no readable SVG. */
fun Sharp.toPictureOrNull(): Picture? = try {
    getSharpPicture().picture
} catch (e: IllegalArgumentException) {
    null
}
