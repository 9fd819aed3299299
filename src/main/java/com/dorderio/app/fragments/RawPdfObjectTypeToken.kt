/*
 * Gson type token whose captured type is Any.
 */
package com.dorderio.app.fragments

import com.google.gson.reflect.TypeToken

class RawPdfObjectTypeToken: TypeToken<Any>()
