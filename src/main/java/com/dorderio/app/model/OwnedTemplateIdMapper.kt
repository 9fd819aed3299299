package com.dorderio.app.model

import org.json.JSONObject

/**
 * Maps an affiliation/expense entry to the purchased template id, if the entry is a brand template purchase.
 */
object OwnedTemplateIdMapper : (JSONObject) -> Long? {
    override operator fun invoke(it: JSONObject): Long? =
        if (it.optString("purchase_type") == "brand_template")
            /**
             * getLong throws if a brand template entry lacks a numeric purchase_id.
             */
            it.getLong("purchase_id")
        else
            null
}
