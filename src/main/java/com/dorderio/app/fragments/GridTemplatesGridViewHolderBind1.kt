/*
 * Shows a template in the holder's WebView, loading the URL built from its listLayout; throws
 * unless item is a TemplateItem and listLayout is set.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.ContentItem
import com.dorderio.app.model.TemplateItem
import com.dorderio.core.util.toUri

class GridTemplatesGridViewHolderBind1(private val holder: GridTemplates.GridViewHolder, private val item: ContentItem) : () -> Unit {
    override fun invoke() {
        holder.webView.loadUrl((item as TemplateItem).toUrl(holder.templates.listLayout!!).toUri().toString())
    }
}
