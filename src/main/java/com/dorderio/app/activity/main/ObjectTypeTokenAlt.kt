/*
 * Gson TypeToken subclass capturing the type Any for deserialization.
 */
package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken

class ObjectTypeTokenAlt : TypeToken<Any>()
