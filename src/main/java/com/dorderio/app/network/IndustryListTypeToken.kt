package com.dorderio.app.network

import com.dorderio.app.model.Industry
import com.google.gson.reflect.TypeToken

/**
 * Gson type token for a list of [Industry].
 */
class IndustryListTypeToken : TypeToken<List<Industry>>()
