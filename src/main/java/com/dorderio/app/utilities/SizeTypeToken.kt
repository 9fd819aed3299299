/*
 * Supplies the generic Size type that Gson needs to deserialize it.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Size
import com.google.gson.reflect.TypeToken

class SizeTypeToken : TypeToken<Size>()
