/*
 * Builds a TemplatePlaceholderGroup for a group id from that id's entry in the groups settings
 * JSON and the placeholders grouped under it. The order, title, subtitle and section labels come
 * from the settings, with fallbacks when keys are absent. sectionPlaceholders then splits the
 * placeholders into sections.
 */
package com.dorderio.app.model

import com.dorderio.core.base.getString
import com.dorderio.core.util.optStringOrNull
import com.dorderio.core.util.toAlternateKey
import com.dorderio.core.util.toJsonKey
import com.dorderio.pdf.R
import org.json.JSONObject

class PlaceholderGroupFactory(
    val groupsSettings: JSONObject,
    val groupedPlaceholders: Map<String, List<TemplatePlaceholder>>,
    val defaultSubtitle: String
) : (String) -> TemplatePlaceholderGroup {
    override fun invoke(id: String): TemplatePlaceholderGroup {
        val type = TemplatePlaceholdersGroupType.fromKey(id)
        val groupSettings = groupsSettings.optJSONObject(id)
        val sectionsOrder = groupSettings?.optJSONObject("section_order")
        val sectionsSettings = mutableMapOf<TemplateAssetType, String?>().apply {
            // Each asset type's label comes from a flat "<key>_label" entry first, then from
            // sections.<key>.label, and is null if both are absent.
            TemplateAssetType.all().forEach { type ->
                put(
                    type,
                    groupSettings?.optStringOrNull(toJsonKey(type.apiKey()) + "_label")
                        ?: groupSettings?.optJSONObject("sections")?.optJSONObject(toJsonKey(type.apiKey()))
                            ?.optStringOrNull("label")
                )
            }
        }
        // Looks up the id as given, then its alternate JSON-key form; an unknown id gives an empty
        // list.
        val allPlaceholders = (groupedPlaceholders[id] ?: groupedPlaceholders[toAlternateKey(toJsonKey(id))]) ?: emptyList()
        val groupOrder = groupSettings?.optInt("order") ?: 0
        // A MEDIA group labelled with the MEDIA key shows the localized images string instead.
        val groupLabel = if (type == TemplatePlaceholdersGroupType.MEDIA &&
            groupSettings?.optStringOrNull("label") == TemplatePlaceholdersGroupType.MEDIA.key()
        ) getString(R.string.images) else groupSettings?.optStringOrNull("label")
        val groupSubtitle =
            groupSettings?.optStringOrNull("main_label") ?: groupSettings?.optJSONObject("sections")?.optJSONObject("main")?.optStringOrNull("label") ?: defaultSubtitle
        val placeholders = TemplatePlaceholderGroup.sectionPlaceholders(allPlaceholders, sectionsOrder, sectionsSettings, groupsSettings)

        return TemplatePlaceholderGroup(type, id, groupOrder, groupLabel, groupSubtitle, placeholders)
    }
}
