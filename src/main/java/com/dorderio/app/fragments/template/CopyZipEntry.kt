/*
 * Copies the zip stream's current entry into this file, passing its contents through
 * wrapForTemplate with the default template config.
 */
package com.dorderio.app.fragments.template

import com.dorderio.app.model.Template
import com.dorderio.app.utilities.wrapForTemplate
import com.dorderio.core.util.readStream
import com.dorderio.core.util.useSuspending
import java.io.FileOutputStream
import java.util.zip.ZipInputStream

/**
 * Reads from the zip's current position, so the caller must open the wanted entry on zis before
 * calling.
 */
internal suspend fun FileOutputStream.copyZipEntry(zis: ZipInputStream, id: Long?) = useSuspending { fos ->
  readStream(zis, false).wrapForTemplate(Template.Companion.defaultConfig(), id).inputStream().useSuspending { input ->
    input.copyTo(fos)
  }
}
