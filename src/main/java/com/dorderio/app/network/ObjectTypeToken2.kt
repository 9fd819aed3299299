/*
 * Subclassing TypeToken lets Gson read the Any? type argument at runtime despite erasure.
 */
package com.dorderio.app.network

import com.google.gson.reflect.TypeToken

class ObjectTypeToken2 : TypeToken<Any?>()
