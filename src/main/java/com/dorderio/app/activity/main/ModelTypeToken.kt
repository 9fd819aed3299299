/*
 * Supplies Gson with the AddressAndOrder type through a TypeToken subclass.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.AddressAndOrder
import com.google.gson.reflect.TypeToken

class ModelTypeToken : TypeToken<AddressAndOrder>()
