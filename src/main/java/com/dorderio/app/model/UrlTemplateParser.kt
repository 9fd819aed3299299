/*
 * Builds a UrlTemplate from a template JSON object, taking its size from the nested format_size
 * object.
 */
package com.dorderio.app.model

import org.json.JSONObject

object UrlTemplateParser : (JSONObject) -> UrlTemplate? {
    /**
     * A missing format_size, id, thumbnail, width or height throws JSONException rather than
     * yielding null.
     */
    override fun invoke(joTemplate: JSONObject) = joTemplate.getJSONObject("format_size").run {
        UrlTemplate(joTemplate.getLong("id"), joTemplate.getString("thumbnail"), Size(getDouble("width"), getDouble("height")))
    }
}
