/*
 * Captures Map<String, Map<String, String>> so Gson can parse nested string maps.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class StringMapMapTypeToken : TypeToken<Map<String, Map<String, String>>>()
