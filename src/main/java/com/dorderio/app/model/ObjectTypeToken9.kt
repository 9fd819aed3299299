/*
 * Records Any as the TypeToken argument that Gson reads at runtime.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class ObjectTypeToken9() : TypeToken<Any>()
