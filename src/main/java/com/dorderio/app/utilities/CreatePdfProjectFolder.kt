/*
 * Creates a repository folder named "PDF" followed by the current local time to the second.
 */
package com.dorderio.app.utilities

import com.dorderio.app.Dorderio
import com.dorderio.app.model.Folder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

suspend fun createPdfProjectFolder(): Folder? = Dorderio.repository.createFolder(
    "PDF ${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().time)}"
)
