/*
 * Gson type token for List<Template>, which keeps the element type that erasure would otherwise
 * lose.
 */
package com.dorderio.app.fragments.template

import com.dorderio.app.model.Template
import com.google.gson.reflect.TypeToken

class TemplateListTypeToken : TypeToken<List<Template>>()
