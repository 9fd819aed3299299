/*
 * An empty subclass capturing List<String> as the type argument that Gson reads.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class StringListTypeToken3() : TypeToken<List<String>>()
