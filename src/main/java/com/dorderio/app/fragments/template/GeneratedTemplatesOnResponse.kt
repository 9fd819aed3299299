/*
 * Unzips a downloaded response into the generated templates screen and handles any failure by
 * reporting it and showing an error on the UI thread, while letting cancellation propagate.
 */
package com.dorderio.app.fragments.template

import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.reportException
import com.dorderio.core.util.uiThread
import com.dorderio.core.util.useSuspending
import java.io.InputStream
import java.util.concurrent.CancellationException
import java.util.zip.ZipInputStream

suspend fun ActivityRef<GeneratedTemplates>.onResponseDownload(
  input: InputStream,
  templates: GeneratedTemplates,
  refresh: Boolean,
  limit: Int
) {
  runCatching {
    ZipInputStream(input).useSuspending { zis ->
      unzipEntries(zis, templates, this@onResponseDownload, refresh, limit)
    }
  }.onFailure {
    // Cancellation is rethrown so that the coroutine stops rather than being reported and shown as
    // an error.
    if (it is CancellationException)
      throw it

    // Log level 5, with stack trace
    reportException(5, it)
    uiThread { fragment -> fragment.showError() }
  }
}
