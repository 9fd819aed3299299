/*
 * Gson type token capturing the same Map<String, String> type.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

internal class StringMapTypeToken2 : TypeToken<Map<String, String>>()
