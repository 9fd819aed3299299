/*
 * Gives Gson the type Any, so JSON parses into Gson's default maps, lists and primitives.
 */
package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken

class ExistingAddressesRawTypeToken : TypeToken<Any>()
