/*
 * Turns one named section of a placeholders JSON object into TemplatePlaceholder values. The
 * section key picks both the asset type and the array to read, and each entry with an id becomes
 * one placeholder. When the campaign configs hold an object under that id, its settings add to or
 * override the entry's own. Otherwise only the entry's label, position, profile key and brand kit
 * folders are used.
 */
package com.dorderio.app.activity

import com.dorderio.app.model.PlaceholderDetails
import com.dorderio.app.model.TemplateAssetType
import com.dorderio.app.model.TemplatePlaceholder
import com.dorderio.app.utilities.filterJsonObjects
import com.dorderio.core.util.optStringOrNull
import org.json.JSONObject

class PlaceholderSectionMapper(
    private val placeholdersObject: JSONObject,
    private val campaignPlaceholderConfigs: JSONObject?,
    private val userInputMapping: JSONObject
) : (String) -> List<TemplatePlaceholder>? {

    /**
     * Returns null when TemplateAssetType.forName yields no type for the key, or when the section
     * is missing or not an array.
     */
    override fun invoke(key: String): List<TemplatePlaceholder>? {
        val array = placeholdersObject.optJSONArray(key)
        val type = TemplateAssetType.forName(key) ?: return null
        // The order is the index in the filtered list. For entries [a, (no id), b], b gets order 1
        // if the middle entry is dropped.
        return array?.filterJsonObjects(PlaceholderHasIdFilter)?.mapIndexed { order, json ->
            val id = json.getString("id")
            val campaignSettings = campaignPlaceholderConfigs?.optJSONObject(id)

            val placeholder = if (campaignSettings != null) {

                // The label comes from userInputMapping, then the campaign label, then the entry
                // label. A max_length that is absent or below zero yields null rather than -1.
                TemplatePlaceholder(
                    PlaceholderDetails(
                        id = id,
                        type = type,
                        label = userInputMapping.optStringOrNull(id) ?: campaignSettings.optStringOrNull("label") ?: json.optStringOrNull("label"),
                        order = campaignSettings.optInt("order", order),
                        maxLength = campaignSettings.optInt("max_length", -1).takeIf { it > -1 },
                        keepIfEmpty = campaignSettings.optBoolean("keep_if_empty"),
                        tooltip = campaignSettings.optStringOrNull("tooltip"),
                        group = campaignSettings.optStringOrNull("group"),
                        mls = if (campaignSettings.optLong("mls") != 0L) null else campaignSettings.optStringOrNull("mls"),
                        userProfileKey = json.optStringOrNull("user_profile"),
                        brandKitFolders = TemplateAutomationActivity.brandKitFolders(json, type),
                        isBrandAsset = json.optString("type") == "brand_asset"
                    )
                )

            } else {

                // Without campaign settings, the other PlaceholderDetails fields keep their
                // defaults.
                TemplatePlaceholder(
                    PlaceholderDetails(
                        id = id,
                        type = type,
                        label = json.optStringOrNull("label"),
                        order = order,
                        userProfileKey = json.optStringOrNull("user_profile"),
                        brandKitFolders = TemplateAutomationActivity.brandKitFolders(json, type),
                        isBrandAsset = json.optString("type") == "brand_asset"
                    )
                )

            }
            placeholder
        }
    }
}
