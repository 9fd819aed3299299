/*
 * Gson type token capturing List<String>, the same type as OnDocumentExportedStringListTypeToken.
 */
package com.dorderio.dynamic

import com.google.gson.reflect.TypeToken

class OnDocumentExportedStringListTypeTokenAlt : TypeToken<List<String>>()
