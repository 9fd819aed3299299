/*
 * Gson type token whose captured type is Any rather than a model class.
 */
package com.dorderio.app.utilities

import com.google.gson.reflect.TypeToken

class ObjectTypeTokenA : TypeToken<Any>()
