/*
 * Wraps JSON text, objects and arrays as OkHttp request bodies; objects and arrays go through
 * toString and then the string extension, so all share one media type.
 */
package com.dorderio.app.utilities

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody as bodyOf
import org.json.JSONArray
import org.json.JSONObject

private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

fun newJsonObject() = JSONObject()

/** A JSON request body. */
fun String.toRequestBody(): RequestBody = bodyOf(JSON_MEDIA_TYPE)

fun JSONObject.toRequestBody(): RequestBody = toString().toRequestBody()

fun JSONArray.toRequestBody(): RequestBody = toString().toRequestBody()
