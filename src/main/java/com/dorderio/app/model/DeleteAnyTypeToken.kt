/*
 * Gson TypeToken capturing Any, so JSON reads into generic maps, lists and primitives.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class DeleteAnyTypeToken : TypeToken<Any>()
