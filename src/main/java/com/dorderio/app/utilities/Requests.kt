package com.dorderio.app.utilities

import android.os.Build
import com.dorderio.app.BuildConfig
import com.dorderio.core.base.currentLocale
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/** The locale the app shows and sends to the server. */
val locale: Locale
    get() = currentLocale

@JvmName("localeOf")
fun getLocale() = locale

/** The User-Agent of the app's requests: app, version and device. */
val userAgent: String
    get() = "Dorderio/${BuildConfig.VERSION_NAME} ($APP_ID; Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"

@JvmName("userAgentOf")
fun getUserAgent() = userAgent

/** Adds what [parse] makes of each object of [array] to [destination]. */
fun <T, C : MutableCollection<T>> mapObjectsTo(array: JSONArray, destination: C, parse: (JSONObject) -> T): C {
    for (i in 0 until array.length())
        array.optJSONObject(i)?.let { destination.add(parse(it)) }
    return destination
}

/** The same, called on the array. */
@JvmName("mapObjectsOfArrayTo")
fun <T, C : MutableCollection<T>> JSONArray.mapObjectsTo(destination: C, parse: (JSONObject) -> T): C = mapObjectsTo(this, destination, parse)

/** Like [mapObjectsTo], leaving out the objects [parse] makes nothing of. */
fun <T : Any, C : MutableCollection<in T>> mapNotNullObjectsTo(array: JSONArray, destination: C, parse: (JSONObject) -> T?): C {
    for (i in 0 until array.length())
        array.optJSONObject(i)?.let(parse)?.let { destination.add(it) }
    return destination
}
