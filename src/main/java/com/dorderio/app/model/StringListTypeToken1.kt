/*
 * Keeps List<String> intact past erasure so Gson can find its String element type.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class StringListTypeToken1() : TypeToken<List<String>>()
