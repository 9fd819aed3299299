/*
 * Gson type token capturing Any, the same type as OnDocumentExportedObjectTypeToken.
 */
package com.dorderio.dynamic

import com.google.gson.reflect.TypeToken

class OnDocumentExportedObjectTypeTokenAlt : TypeToken<Any>()
