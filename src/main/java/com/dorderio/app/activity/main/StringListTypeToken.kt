/*
 * Gson TypeToken subclass capturing List<String> for generic deserialization.
 */
package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<List<String>>()
