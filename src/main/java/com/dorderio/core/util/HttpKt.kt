package com.dorderio.core.util

import com.dorderio.app.network.MethodType
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** The content type of a JSON body. */
const val jsonMediaType = "application/json; charset=utf-8"

/** A plain-text request body. */
fun textRequestBody(text: String): RequestBody = text.toRequestBody("text/plain; charset=utf-8".toMediaType())

/** The HTTP method's name as it goes on the wire: "GET", "POST", ... */
fun httpMethodName(method: MethodType): String = method.name

/** The language the server answers in: the locale's language code ("en"). */
val Locale.localeCode: String
    get() = language

@JvmName("localeCodeOf")
fun localeCode(locale: Locale): String = locale.localeCode
