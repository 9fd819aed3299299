/*
 * Gson type token that carries the ConversionStatus type for generic deserialization.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.ConversionStatus
import com.google.gson.reflect.TypeToken

class ModelTypeToken : TypeToken<ConversionStatus>()
