/*
 * Gson type token capturing List<String>, so the element type is kept at runtime.
 */
package com.dorderio.app.fragments

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<List<String>>()
