/*
 * Subclassing fixes ConversionStatus as the type Gson reads when it converts JSON.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.ConversionStatus
import com.google.gson.reflect.TypeToken

class ModelTypeToken2 : TypeToken<ConversionStatus>()
