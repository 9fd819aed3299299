package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

/**
 * A [TypeToken] for reading a list of [LayoutFormat]s.
 */
class LayoutFormatListTypeToken : TypeToken<List<LayoutFormat>>()
