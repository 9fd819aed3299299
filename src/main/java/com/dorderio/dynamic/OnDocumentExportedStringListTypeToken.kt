/*
 * Gson type token capturing List<String>, a generic type that a plain class literal loses to
 * erasure.
 */
package com.dorderio.dynamic

import com.google.gson.reflect.TypeToken

class OnDocumentExportedStringListTypeToken : TypeToken<List<String>>()
