/*
 * Gson type token for Any, so JSON parses into untyped maps, lists or primitives.
 */
package com.dorderio.app.fragments.template

import com.google.gson.reflect.TypeToken

class BrandingTemplatesObjectTypeToken : TypeToken<Any>()
