/*
 * Gson TypeToken subclass capturing Any, so its type resolves to Object.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class EditorElementObjectTypeToken : TypeToken<Any>()
