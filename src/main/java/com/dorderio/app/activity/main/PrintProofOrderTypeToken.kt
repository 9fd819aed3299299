/*
 * Captures a nullable ConversionStatus type so Gson can parse JSON into it.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ConversionStatus
import com.google.gson.reflect.TypeToken

class PrintProofOrderTypeToken : TypeToken<ConversionStatus?>()
