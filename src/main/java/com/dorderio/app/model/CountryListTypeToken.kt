/*
 * Captures the generic type List<Country> so Gson can deserialize country lists.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class CountryListTypeToken : TypeToken<List<Country>>()
