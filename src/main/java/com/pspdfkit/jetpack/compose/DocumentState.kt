/*
 * Holds the document URI, viewer configuration and current page index; the page is Compose state,
 * so readers recompose when it changes. Saver flattens all three into a list so the state survives
 * saveable-state restoration.
 */
package com.pspdfkit.jetpack.compose

import android.net.Uri
import androidx.annotation.IntRange
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import com.pspdfkit.configuration.activity.PdfActivityConfiguration

class DocumentState(val documentUri: Uri, val configuration: PdfActivityConfiguration, @IntRange(from = 0) currentPage: Int) {
  val currentPage = mutableStateOf(currentPage)

  companion object {
    // Restore reads the values by position, so the list order must match save: URI string first,
    // then the configuration, then the page.
    val Saver: Saver<DocumentState, *> = listSaver(
      save = {
        listOf(
          it.documentUri.toString(), it.configuration, it.currentPage.value)
      },
      restore = {
        DocumentState(Uri.parse(it[0] as String), it[1] as PdfActivityConfiguration, it[2] as Int)
      }
    )
  }
}
