/*
 * Private Gson TypeToken subclass capturing the nullable Any type.
 */
package com.dorderio.app.utilities

import com.google.gson.reflect.TypeToken

private class ConversionTypeToken1 : TypeToken<Any?>()
