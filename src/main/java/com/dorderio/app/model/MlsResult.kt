package com.dorderio.app.model

import org.json.JSONObject

/**
 * A listing of the company's MLS feed, as brand/companies/{id}/search returns it: its fields
 * ([json]), the [images] the templates take ([items]), and the title and description the list
 * shows, made of the values of the list and detail fields the company names (see [setListFields]).
 */
class MlsResult(jo: JSONObject) {
    private val raw: String = jo.toString()
    val id: String = jo.optString("id")
    val code: String? = jo.optString("mls_number").ifEmpty { id }
    val name: String? = valuesOf(jo, listFields).joinToString(" ").ifEmpty { null }
    val title: String = name.orEmpty()
    val description: String = valuesOf(jo, detailFields).joinToString(" · ")
    val images: List<Listing> = jo.optJSONArray("images")?.let { a ->
        (0 until a.length()).mapNotNull { i -> (a.optJSONObject(i)?.optString("url") ?: a.optString(i)).ifEmpty { null }?.let(::Listing) }
    }.orEmpty()

    /** The listing's fields, in the feed's order. */
    val json: JSONObject? get() = JSONObject(raw)

    /** The listing's images, as the screens of a template take them ("argMlsImages"). */
    val items: List<Listing> get() = images

    /** An image of a listing. */
    class Listing(private val href: String) {
        fun url(): String = href
    }

    companion object {
        private var listFields: List<String> = defaultListFields()
        private var detailFields: List<String> = defaultDetailFields()

        fun defaultListFields(): List<String> = listOf("address", "city")
        fun defaultDetailFields(): List<String> = listOf("price", "bedrooms", "bathrooms")

        /** The fields whose values make a result's title. */
        fun setListFields(fields: List<String>) { listFields = fields }

        /** The fields whose values make a result's description. */
        fun setDetailFields(fields: List<String>) { detailFields = fields }

        private fun valuesOf(jo: JSONObject, fields: List<String>) = fields.mapNotNull { jo.optString(it).ifEmpty { null } }
    }
}
