/*
 * Supplies Gson with the ShippingMethod type through a TypeToken subclass.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ShippingMethod
import com.google.gson.reflect.TypeToken

class ShippingMethodTypeToken : TypeToken<ShippingMethod>()
