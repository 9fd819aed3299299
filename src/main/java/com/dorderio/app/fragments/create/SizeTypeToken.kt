/*
 * Gson TypeToken subclass capturing Size so Gson calls get its type.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.Size
import com.google.gson.reflect.TypeToken

class SizeTypeToken : TypeToken<Size>()
