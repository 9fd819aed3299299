package com.dorderio.app.utilities

import android.graphics.Bitmap
import java.io.File

/** Writes the bitmap as a JPEG of [quality] to [folder]/[name]. */
fun Bitmap.saveToFile(name: String, folder: File, quality: Int) {
    File(folder, name).outputStream().use { compress(Bitmap.CompressFormat.JPEG, quality, it) }
}
