package com.dorderio.app.model

import org.json.JSONObject

/** A group of a template's placeholders, as the placeholder form shows it. */
class TemplatePlaceholderGroup(
    val type: TemplatePlaceholdersGroupType,
    val id: String,
    val sortOrder: Int?,
    val label: String?,
    val subtitle: String,
    val entries: List<TemplatePlaceholder>
) {
    companion object {
        /**
         * The group's placeholders by kind, the kinds in [sectionsOrder]'s order, each kind headed
         * by a SECTION entry labelled from [sectionsSettings] (none when it has no label), the
         * placeholders of a kind by their place ([groupsSettings]' section order).
         */
        fun sectionPlaceholders(
            placeholders: List<TemplatePlaceholder>,
            sectionsOrder: JSONObject?,
            sectionsSettings: Map<TemplateAssetType, String?>,
            groupsSettings: JSONObject?
        ): List<TemplatePlaceholder> = placeholders.sortedWith(SectionOrderComparator(groupsSettings))
            .groupBy { it.details.type }.entries.sortedWith(AssetTypeOrderComparator(sectionsOrder))
            .flatMap { (type, entries) ->
                val label = sectionsSettings[type] ?: return@flatMap entries
                listOf(TemplatePlaceholder(PlaceholderDetails(type.apiKey(), TemplateAssetType.SECTION, label, -1))) + entries
            }
    }
}
