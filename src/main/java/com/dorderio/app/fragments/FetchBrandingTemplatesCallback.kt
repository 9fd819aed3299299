/*
 * Handles a template fetch response for a Templates screen. A present result resets pagination on
 * refresh, is parsed into templates and cut to those matching the current layout format and not
 * hidden. It is then fed into the paged list or, on the generated templates screen, cached under
 * the screen's key and reloaded. A null result shows an error toast and stops refreshing.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.Cache
import com.dorderio.app.model.Template
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.Screen
import com.dorderio.pdf.R
import org.json.JSONArray
import com.dorderio.core.util.toast
import com.dorderio.core.util.d
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.fromJson

internal class FetchBrandingTemplatesCallback(private val templates: Templates, private val refresh: Boolean) {

    fun onBrandingTemplates(q: ApiResponse<JSONArray>) {
        d("brandTemplates: ${q.result}")
        // Stops here unless templates passes isAlive, so a finished screen gets no list
        // updates or toasts.
        if (!templates.isAlive()) return

        q.result?.let { jaLayouts ->
            d("jaLayouts: $jaLayouts")
            if (refresh) {
                // Resetting here, before the offset grows below, means a refresh returning 20
                // layouts leaves offset at 20, not the old offset plus 20.
                templates.pagination.page = 0
                templates.pagination.offset = 0
            }
            // A parse that yields null becomes an empty list, and layoutFormat must be set or the
            // filter throws.
            val parsed: List<Template>? = jaLayouts.toString().fromJson(TemplateListType())
            (parsed?.filter { it.formatId == templates.layoutFormat!!.id && !it.hidden } ?: emptyList()).also { styles ->
                if (templates.screen != Screen.GENERATED_TEMPLATES) {
                    with(templates.pagination) {
                        // The offset counts every fetched layout, including the filtered out ones
                        offset += jaLayouts.length()

                        if (refresh) templates.replaceItems(styles)
                        else templates.addItems(styles)

                        templates.stopRefreshing()
                    }
                } else if (refresh) {
                    Cache.templatesByKey.put(templates.cacheKey, styles.filterIsInstance<ListItem>())
                    templates.refreshFromCache(dataKey = templates.cacheKey)
                    templates.updateList(refresh)
                }
            }
        } ?: run {
            // This runs only when the list is empty, so a failed load keeps the items already
            // shown.
            if (templates.isEmpty())
                templates.replaceItems()

            templates.toast(R.string.could_not_fetch_templates)
            templates.stopRefreshing()
        }

        d("items.size: ${templates.items.size}")
    }
}
