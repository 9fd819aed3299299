/*
 * Captures Object as a Gson type, just as ObjectTypeToken does.
 */
package com.dorderio.app.fragments.editor

import com.google.gson.reflect.TypeToken

class ObjectTypeTokenAlt : TypeToken<Any>()
