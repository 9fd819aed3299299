/*
 * Gson TypeToken capturing List<String>, so Gson can read the element type at runtime.
 */
package com.dorderio.app.utilities

import com.google.gson.reflect.TypeToken

class StringListTypeToken2 : TypeToken<List<String>>()
