/*
 * Gives Gson the generic type List<AddressAndOrder> through a TypeToken subclass.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.AddressAndOrder
import com.google.gson.reflect.TypeToken

class ExistingAddressesModelListTypeToken : TypeToken<List<AddressAndOrder>>()
