package com.dorderio.app.activity.main

import com.dorderio.app.model.ShippingMethod
import com.google.gson.reflect.TypeToken

/**
 * Subclassing keeps the ShippingMethod type argument readable by Gson at runtime.
 */
internal class ShippingMethodTypeToken : TypeToken<ShippingMethod>()
