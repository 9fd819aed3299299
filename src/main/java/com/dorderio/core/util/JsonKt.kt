package com.dorderio.core.util

import com.dorderio.core.base.gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

/** The object as JSON text, serialized with the app's Gson. */
fun Any.toJson(): String = if (this is JSONObject) toString() else gson.toJson(this)

/** The object as JSON text, or null for null. */
fun Any?.toJsonString(): String? = when (this) {
    null -> null
    is JSONObject -> toString()
    else -> gson.toJson(this)
}

/** The restricted template as the template picker takes it ("argRestrictedTemplate"). */
val com.dorderio.app.model.Template.restrictedTemplateJson: String
    get() = gson.toJson(this)

/** The JSON text read as [type] with the app's Gson; null when it is not such JSON. */
fun <T> String.deserialize(type: TypeToken<T>): T? = try {
    gson.fromJson(this, type.type)
} catch (e: JsonParseException) {
    null
}

/** The string at [key], or null when it is missing or JSON null. */
fun JSONObject.optStringOrNull(key: String): String? =
    if (!has(key) || isNull(key)) null else optString(key)

/** The string at [key] of [json], else [fallback]. */
fun optStringOrNull(key: String, fallback: String?, json: JSONObject): String? = json.optStringOrNull(key) ?: fallback

fun JSONObject.stringOrNull(key: String): String? = optStringOrNull(key)

/** The string at [index] of the array, or null when there is none there. */
fun org.json.JSONArray.stringAtOrNull(index: Int): String? = opt(index) as? String

/** The value as JSON text (see toJsonString). */
val Any?.stringValue: String? get() = toJsonString()

/** [value] as JSON text of the type that [type] names. */
fun <T> toJsonString(type: com.google.gson.reflect.TypeToken<T>, value: T): String = gson.toJson(value, type.type)

/** The JSON array read as [T]; null when there is none or it can't be read. */
inline fun <reified T> org.json.JSONArray?.deserialize(): T? = this?.toString()?.deserialize(object : TypeToken<T>() {})
