/*
 * Carries the full List<String> type for Gson, which erasure would otherwise lose.
 */
package com.dorderio.app.utilities

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<List<String>>()
