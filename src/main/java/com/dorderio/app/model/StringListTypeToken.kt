/*
 * Subclassing TypeToken keeps the List<String> element type visible to Gson.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<List<String>>()
