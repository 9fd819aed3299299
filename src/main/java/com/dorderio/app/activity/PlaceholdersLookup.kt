/*
 * Maps an asset type name to the template placeholders listed under that key in a JSON object, and
 * applies per-id label overrides from the user's mappings. Because it is a function type, an
 * instance can be passed wherever a (String) -> List lookup is expected.
 */
package com.dorderio.app.activity

import com.dorderio.app.model.PlaceholderDetails
import com.dorderio.app.model.TemplateAssetType
import com.dorderio.app.model.TemplatePlaceholder
import com.dorderio.app.utilities.mapItems
import com.dorderio.core.util.optStringOrNull
import org.json.JSONObject

internal class PlaceholdersLookup(private val placeholdersObject: JSONObject, private val userMappings: JSONObject?) : (String) -> List<TemplatePlaceholder>? {
    override fun invoke(type: String): List<TemplatePlaceholder>? {
        val placeholdersArray = placeholdersObject.optJSONArray(type)
        // Returns null for an unknown type name or a missing array, while an empty array gives an
        // empty list.
        val assetType = TemplateAssetType.fromName(type) ?: return null

        // Each entry must be a JSON object with an "id", and its position in the array becomes the
        // placeholder's index.
        return placeholdersArray?.mapItems { it as JSONObject }?.mapIndexed { index, jo ->
            val name = jo.getString("id")
            // A user mapping for this id takes precedence over the placeholder's own label
            val label = userMappings?.optStringOrNull(name) ?: jo.optStringOrNull("label")

            TemplatePlaceholder(
                PlaceholderDetails(
                    name,
                    assetType,
                    label,
                    index,
                    userProfileRequirement = jo.optStringOrNull("user_profile"),
                    dimensions = TemplateAutomationActivity.dimensionsOf(jo, assetType),
                    isCompanyBrandAsset = jo.optString("type") == "brand_asset"
                )
            )
        }
    }
}
