package com.dorderio.app.fragments

import base.kit.app.model.Cache
import base.kit.app.model.ListItem
import base.kit.app.model.Template
import base.kit.app.network.ApiResult
import base.kit.app.ui.TemplateListType
import base.kit.app.utilities.ContactPhotoHelper
import base.kit.common.helpers.AppLog
import base.kit.common.helpers.KeyboardUtils
import com.dorderio.app.Screen
import com.dorderio.pdf.R
import org.json.JSONArray

internal class FetchBrandingTemplatesCallback(private val templates: Templates, private val refresh: Boolean) {

    fun onBrandingTemplates(q: ApiResult<JSONArray>) {
        AppLog.d("brandTemplates: ${q.result}")
        // Stops here unless templates passes AppLog.isAlive, so a finished screen gets no list
        // updates or toasts.
        if (!AppLog.isAlive(templates)) return

        q.result?.let { jaLayouts ->
            AppLog.d("jaLayouts: $jaLayouts")
            // Pagination restarts before the offset is advanced below, so after a refresh the
            // offset equals this batch's length.
            if (refresh) {
                templates.pagination.page = 0
                templates.pagination.offset = 0
            }
            // A null parse becomes an empty list. Only visible templates of the current layout
            // format are kept.
            val parsed: List<Template>? = KeyboardUtils.fromJson(jaLayouts.toString(), TemplateListType())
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
                    // On the generated templates screen only a refresh writes to the cache and
                    // reloads from that same key. Other pages are not added.
                    Cache.templatesByKey.put(templates.cacheKey, styles.filterIsInstance<ListItem>())
                    templates.refreshFromCache(dataKey = templates.cacheKey)
                    templates.updateList(refresh)
                }
            }
        } ?: run {
            // A failed fetch clears the list only when it is already empty, so earlier pages stay
            // visible.
            if (templates.isEmpty())
                templates.replaceItems()

            ContactPhotoHelper.toast(templates, R.string.could_not_fetch_templates)
            templates.stopRefreshing()
        }

        AppLog.d("items.size: ${templates.items.size}")
    }
}
