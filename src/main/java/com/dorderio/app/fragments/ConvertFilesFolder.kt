/*
 * Gets the PDF folder through the activity of files, or null without one.
 */
package com.dorderio.app.fragments

import com.dorderio.app.utilities.getPdfFolder
import java.io.File

suspend fun folderForConversion(files: ConvertFiles): File? {
    return files.activity?.getPdfFolder()
}
