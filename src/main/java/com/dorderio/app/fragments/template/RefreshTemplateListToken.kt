/*
 * Gson TypeToken capturing List<Template>, keeping the element type at runtime despite erasure.
 */
package com.dorderio.app.fragments.template

import com.dorderio.app.model.Template
import com.google.gson.reflect.TypeToken

private val templateListToken = object : TypeToken<List<Template>>() {}
