/*
 * Subclassing TypeToken keeps List<AddressAndOrder> at runtime so Gson knows the element type.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.AddressAndOrder
import com.google.gson.reflect.TypeToken

class ExistingAddressesListTypeToken : TypeToken<List<AddressAndOrder>>()
