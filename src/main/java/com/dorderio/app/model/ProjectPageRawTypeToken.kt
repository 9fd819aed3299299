/*
 * Untyped Gson token that clone uses to reparse JSON with duplicate keys.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class ProjectPageRawTypeToken : TypeToken<Any>()
