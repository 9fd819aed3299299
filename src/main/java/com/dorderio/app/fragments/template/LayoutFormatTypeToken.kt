/*
 * Gson type token that makes generic deserialization return a LayoutFormat.
 */
package com.dorderio.app.fragments.template

import com.dorderio.app.model.LayoutFormat
import com.google.gson.reflect.TypeToken

class LayoutFormatTypeToken : TypeToken<LayoutFormat>()
