/*
 * Gson type token that captures LayoutFormat for deserialization at runtime.
 */
package com.dorderio.app.activity

import com.dorderio.app.model.LayoutFormat
import com.google.gson.reflect.TypeToken

class LayoutFormatTypeToken : TypeToken<LayoutFormat>()
