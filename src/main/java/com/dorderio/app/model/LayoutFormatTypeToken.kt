/*
 * Subclassing keeps LayoutFormat readable to Gson at runtime through the generic superclass.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class LayoutFormatTypeToken() : TypeToken<LayoutFormat>()
