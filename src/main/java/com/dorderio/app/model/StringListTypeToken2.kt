/*
 * Gson resolves List<String>, with String elements, from this subclass's generic superclass.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class StringListTypeToken2() : TypeToken<List<String>>()
