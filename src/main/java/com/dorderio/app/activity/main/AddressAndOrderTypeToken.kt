/*
 * Gson type token that captures AddressAndOrder as the target type for deserialization.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.AddressAndOrder
import com.google.gson.reflect.TypeToken

class AddressAndOrderTypeToken : TypeToken<AddressAndOrder>() {}
