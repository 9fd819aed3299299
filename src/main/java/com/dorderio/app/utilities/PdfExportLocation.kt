package com.dorderio.app.utilities

import android.content.Context
import android.os.Environment
import java.io.File

/** The folder a PDF shown in the viewer is exported to: the app's documents folder. */
fun pdfExportLocation(context: Context): File = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) ?: context.filesDir
