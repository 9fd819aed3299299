/*
 * Gson type token capturing Map<String, String> for generic deserialization.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

internal class StringMapTypeToken : TypeToken<Map<String, String>>()
