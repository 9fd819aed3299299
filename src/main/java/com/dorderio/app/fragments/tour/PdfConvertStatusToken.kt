/*
 * Gson type token for deserializing stored conversion statuses.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.app.model.ConversionStatus
import com.google.gson.reflect.TypeToken

internal class PdfConvertStatusToken : TypeToken<ConversionStatus>()
