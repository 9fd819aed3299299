/*
 * Captures List<String> at runtime so Gson can parse a JSON string array.
 */
package com.dorderio.app.fragments

import com.google.gson.reflect.TypeToken

class StringListTokenK : TypeToken<List<String>>()
