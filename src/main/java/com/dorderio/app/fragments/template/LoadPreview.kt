/*
 * Resolves the preview SVG file on the background dispatcher, then loads it into the holder's
 * WebView through its file URI.
 */
package com.dorderio.app.fragments.template

import com.dorderio.app.model.Template
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.fileToUri
import kotlinx.coroutines.withContext

suspend fun GeneratedTemplates.TemplateViewHolder.loadPreview(templates: GeneratedTemplates, restrictedItem: Template?, position: Int) {
    val file = withContext(backgroundDispatcher) {
        templates.loadPreviewSvgFile(restrictedItem, position)
    }

    // withContext has returned to the caller's dispatcher here.
    webView.loadUrl(file.fileToUri().toString())
}
