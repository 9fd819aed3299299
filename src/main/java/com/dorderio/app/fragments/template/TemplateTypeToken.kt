/*
 * Gson TypeToken for a single Template, kept private to its file.
 */
package com.dorderio.app.fragments.template

import com.dorderio.app.model.Template
import com.google.gson.reflect.TypeToken

private val templateTypeToken = object : TypeToken<Template>() {}
