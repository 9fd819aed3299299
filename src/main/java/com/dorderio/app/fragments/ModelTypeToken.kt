/*
 * Gson type token that captures ConversionStatus as its generic type.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.ConversionStatus
import com.google.gson.reflect.TypeToken

class ModelTypeToken : TypeToken<ConversionStatus>()
