/*
 * Gson type token for List<String>, used to serialize font names.
 */
package com.dorderio.app.network

import com.google.gson.reflect.TypeToken

class FontListTypeToken : TypeToken<List<String>>()
