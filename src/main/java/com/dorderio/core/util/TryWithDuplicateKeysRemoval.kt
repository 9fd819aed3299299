package com.dorderio.core.util

import com.dorderio.core.base.gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/** [json] read as a [T]; a text with duplicate keys is read again with one value per key; null (logged) when unreadable. */
inline fun <reified T> tryWithDuplicateKeysRemoval(json: String): T? = readRemovingDuplicateKeys(json, object : TypeToken<T>() {}.type)

fun <T> readRemovingDuplicateKeys(json: String, type: Type): T? = try {
    gson.fromJson<T>(json, type)
} catch (e: JsonSyntaxException) {
    if (e.message?.contains("duplicate key") != true) null.also { logError(Exception("$type cannot be deserialized from $json", e)) }
    else runCatching { gson.fromJson(json, ObjectTypeToken())?.stringValue?.let { gson.fromJson<T>(it, type) } }
        .onFailure { logError(Exception("$type cannot be deserialized from $json", it)) }.getOrNull()
}
