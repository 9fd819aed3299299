/*
 * Captures List<String> as a Gson type so the element type survives erasure.
 */
package com.dorderio.app.fragments.editor

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<List<String>>()
