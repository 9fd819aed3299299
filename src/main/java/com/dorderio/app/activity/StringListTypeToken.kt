/*
 * Gson type token that keeps the generic type List<String> at runtime for deserialization.
 */
package com.dorderio.app.activity

import com.google.gson.reflect.TypeToken

internal class StringListTypeToken : TypeToken<List<String>>()
