/*
 * Subclasses Gson's TypeToken so the ConversionStatus type can be read at runtime.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.ConversionStatus
import com.google.gson.reflect.TypeToken

class ConversionStatusTypeToken : TypeToken<ConversionStatus>()
