/*
 * Gson type token capturing ConversionStatus for generic-safe JSON deserialization.
 */
package com.dorderio.app

import com.dorderio.app.model.ConversionStatus
import com.google.gson.reflect.TypeToken

class ModelTypeToken : TypeToken<ConversionStatus>() {
}
