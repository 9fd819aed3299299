package com.dorderio.app.network

import com.google.gson.reflect.TypeToken

/**
 * Gson type token for List<String>, keeping the element type that runtime generics erase.
 */
class StringListTypeToken : TypeToken<List<String>>() {
}
