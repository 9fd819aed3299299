/*
 * Captures Object as a Gson type through the subclass's generic supertype.
 */
package com.dorderio.app.fragments.editor

import com.google.gson.reflect.TypeToken

class ObjectTypeToken : TypeToken<Any>()
