/*
 * Function object that builds a new DocumentState from the stored URI, configuration and page
 * index on each call.
 */
package com.pspdfkit.jetpack.compose

import android.net.Uri
import com.pspdfkit.configuration.activity.PdfActivityConfiguration

internal class DocumentStateInitializer(val uri: Uri, val configuration: PdfActivityConfiguration, val pageIndex: Int) : () -> DocumentState {
  override fun invoke(): DocumentState {
    return DocumentState(uri, configuration, pageIndex)
  }
}
